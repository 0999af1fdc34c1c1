/*
 * Holds a neuron's bias, its last output value and its error term. It also keeps one synapse per
 * previous-layer neuron, in matching index order.
 */
package MLP;

import java.util.ArrayList;

public class Neuron
{
    public float bias = 0.0f;
    public float val = 0.0f;
    public float delta = 0.0f;
    
    public ArrayList<Synapse> synapse;
    public Neuron(){
    	synapse = new ArrayList<Synapse>();
    }
    
    public void Add(Synapse n){ synapse.add(n); }
    public void Add(int index, Synapse n){ synapse.add(index, n); }
    public Synapse get(int index){ return synapse.get(index); }
}
