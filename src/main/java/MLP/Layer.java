/*
 * Holds a layer's neurons in order. Loops iterate over neuronCount, which callers set separately.
 */
package MLP;

import java.util.ArrayList;

public class Layer
{
    public int neuronCount = 0;
    public ArrayList<Neuron> neurons = new ArrayList<Neuron>();
    public void Add(Neuron n){ neurons.add(n); }
    public void Add(int index, Neuron n){ neurons.add(index, n); }
    public Neuron get(int index){ return neurons.get(index); }
}
