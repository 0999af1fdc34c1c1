/*
 * Holds a connection's weight along with its latest and previous weight changes.
 */
package MLP;

public class Synapse
{
    public float deltaWeightPrev = 0.0f;
    public float deltaWeight = 0.0f;
    public float weight = 0.0f;
}
