/*
 * Pairs a float input vector with a float output vector.
 */
package MLP.XMLData;

public class TrainingData
{
    public float [] Input;
    public float [] Output;
}
