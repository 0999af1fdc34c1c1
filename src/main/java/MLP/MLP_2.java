package MLP;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fully connected feed-forward network: layer 0 holds inputs only, and neuron i of a later layer
 * owns synapse j linking it to neuron j below.
 */
public class MLP_2 {

	public static final int LOAD_SUCCESS = 1;
	public static final int LOAD_FAIL = 0;
	public static final int SAVE_SUCCESS = 1;
	public static final int SAVE_FAIL = 0;

	/**
	 * 0 selects sigmoid, 1 linear; any other value falls back to sigmoid.
	 */
	int transfer_option = 0;
	float learningRate = 0;
	int layerCount = 0;
	/**
	 * With momentum at 0, each weight change depends only on the current sample.
	 */
	float momentum = 0.0f;
	public ArrayList<Layer> network = new ArrayList<Layer>();
	ArrayList<Layer> saved;
	
	public MLP_2(float _learningRate){
		learningRate = _learningRate;
		transfer_option = 0; // default: sigmoid function
		layerCount = 0;
		momentum = 0.0f;
	}
	
	public float transfer(float x){
		if(transfer_option == 0){ return func_sigmoid(x); }
		if(transfer_option == 1){ return func_linear(x); }
		
		// Use default function: sigmoid
		return func_sigmoid(x);
	}
	
	/**
	 * Large negative x makes exp overflow to infinity and the result 0, not NaN.
	 */
	private float func_sigmoid(float x){
		float d = (float)Math.exp(-x);
		return 1.0f / (d + 1);
	}
	
	private float func_linear(float x){
		return x;
	}
	
	/**
	 * Takes the sigmoid output, not its input: y = 0.5 gives 0.25, the maximum.
	 */
	private float derivative_sigmoid(float y){
		return y * (1 - y);
	}

	/**
	 * Layers must be added input first; each new neuron links to every neuron of the previously
	 * added layer.
	 */
	public void addLayer(int _neuronCount){
		// Construct the new layer
		int layerIndex = layerCount;
		Layer l = new Layer();
		l.neuronCount = _neuronCount;
		network.add(layerIndex, l);

		// Determine weight bounds and initialize all the biases
		// and weights to small random numbers.
		// A good empirical rule of thumb to deal with this problem
		// is to initialize them to small random numbers between
		// +/-2.4/n where n is the total number of weight connections
		// for the neurons inside the net.
		// One hidden layer:
		// +/-2.4/n = +/-2.4/(inputCount + hiddenNeuronCount + numOutputs + biases)
		// Two hidden layer:
		// +/-2.4/n = +/-2.4/(inputCount + hiddenLayer1Neuron + hiddenLayer2Neuron + numOutputs + biases)

		// For simplicity, we only count input neurons
		float bound = 2.4f / network.get(0).neuronCount;

		// Setup Neurons
		for(int i=0;i< network.get(layerIndex).neuronCount;i++){
			Neuron n = new Neuron();
			// Bias and weights are drawn uniformly from [-bound, bound), where bound is 2.4 over
			// the input count: 10 inputs give 0.24. For the first layer added, bound uses its own
			// size.
			n.bias = (float)Math.random()*bound*2.0f - bound;
			n.val = 0.0f;

			network.get(layerIndex).Add(i, n);

			if(layerIndex > 0){ // has previous layer
				for(int j=0;j< network.get(layerIndex-1).neuronCount;j++){
					Synapse s = new Synapse();
					s.weight = (float)((Math.random()*bound*2.0f)-bound);
					s.deltaWeight = 0.0f;
					s.deltaWeightPrev = s.deltaWeight;
					// Synapse j is inserted at index j, matching neuron j of the previous layer.
					network.get(layerIndex).get(i).Add(j, s);
				}
			}
		}

		// Increment layer count
		layerCount = layerIndex + 1;
	}

	/**
	 * The input array needs at least as many entries as layer 0 has neurons; extra entries are
	 * ignored. Returns a new array.
	 */
	public float[] forwardProp(float[] _inputs){
		// The 0th layer just contains the inputs
		int inputLayerIndex = 0;
		int firstHiddenLayerIndex = inputLayerIndex + 1;
		int outputLayerIndex = layerCount - 1;

		// Assume the 0th layer just contains the inputs
		// therefore set the value of each neuron in this layer
		// to be equal to the corresponding input
		for(int i=0;i< network.get(inputLayerIndex).neuronCount;i++)
			network.get(inputLayerIndex).get(i).val = _inputs[i];
		
		// --- Calculate the output values ---
		for(int layerIndex=firstHiddenLayerIndex;layerIndex<=outputLayerIndex;layerIndex++){
			// Layers are computed in order because each reads the values just set in the layer
			// below.
			for(int i=0;i< network.get(layerIndex).neuronCount;i++){
				float sum = network.get(layerIndex).get(i).bias;
				for(int j=0;j< network.get(layerIndex-1).neuronCount;j++){
					sum += network.get(layerIndex-1).get(j).val * network.get(layerIndex).get(i).get(j).weight;
				}
				network.get(layerIndex).get(i).val = transfer(sum);
			}
		}

		// Return output layer
		float[] outputs = new float[network.get(outputLayerIndex).neuronCount];
		for(int i=0;i<outputs.length;i++){
			outputs[i] = network.get(outputLayerIndex).get(i).val;
		}

		return outputs;
	}

	/**
	 * Relies on neuron values from the forwardProp of the same sample. All deltas are computed
	 * before any weight changes, so hidden deltas use pre-update weights.
	 */
	public void backwardProp(float[] _desired_outputs){
		// Calculate the error signals
		// Hint: The delta terms of the output layer are simply
		// the errors times the first derivative (rate of change)
		// of the output values
		int outputLayerIndex = layerCount - 1;
		int inputLayerIndex = 0;
		int firstHiddenLayerIndex = inputLayerIndex + 1;
		int lastHiddenLayerIndex = outputLayerIndex - 1;

		for(int i=0;i< network.get(outputLayerIndex).neuronCount;i++){
			float u = network.get(outputLayerIndex).get(i).val;
			// Target 1 with output 0.8 gives (1 - 0.8) * 0.8 * 0.2 = 0.032.
			network.get(outputLayerIndex).get(i).delta = (_desired_outputs[i] - u) * derivative_sigmoid(u);
		}

		// The delta terms of the hidden layer is calculated by:
		// a. finding the sum of the products of the delta terms with 
		//    their associated weights in the above layer
		// b. multiplying this sum by the first derivative
		//    of the output values of this layer
		for(int i=lastHiddenLayerIndex;i>=inputLayerIndex;i--){
			for(int j=0;j< network.get(i).neuronCount;j++){
				float deltaij = 0;
				// a. find sum of products of delta and weights
				for(int k=0;k< network.get(i+1).neuronCount;k++){
					deltaij += network.get(i+1).get(k).get(j).weight * network.get(i+1).get(k).delta;
				}
				// b. multiply that sum by the first derivative 
				float u = network.get(i).get(j).val;
				network.get(i).get(j).delta = derivative_sigmoid(u) * deltaij;
			}
		}

		// Use the delta terms to estimate new biases and weights
		for(int i=firstHiddenLayerIndex;i <= outputLayerIndex;i++){
			// Biases move by delta times learningRate; e.g. delta 0.032 at rate 0.05 adds 0.0016.
			for(int j=0;j< network.get(i).neuronCount;j++){
				// Calculate new bias
				network.get(i).get(j).bias += network.get(i).get(j).delta * learningRate;

				// Calculate delta weights
				for(int k=0;k< network.get(i-1).neuronCount;k++){
					Synapse s = network.get(i).get(j).get(k);
					s.deltaWeightPrev = s.deltaWeight;
					// The change is rate * delta * lower neuron's value plus momentum times the
					// previous change: 0.05 * 0.032 * 0.5 = 0.0008.
					s.deltaWeight = learningRate * network.get(i).get(j).delta * network.get(i-1).get(k).val;
					s.deltaWeight += momentum * s.deltaWeightPrev;

					// Calculate new weights from delta weights
					s.weight += s.deltaWeight;
				}
			}
		}
	}

	// Gets the difference between desired value and actual value
	// using the Mean Square Error (MSE) method
	//
	// MSE is popular because:
	// 1. It easy to use
	// 2. It can have an important physical meaning
	// 3. It plays a major theoretical role in optimising
	//    performance in signals and image processing
	//    problems
	public float getMSE(float[] _desired_outputs){
		// Reads outputs left by the last forwardProp: {0.8, 0.1} against {1, 0} gives (0.04 +
		// 0.01) / 2 = 0.025.
		int outputLayerIndex = this.layerCount - 1;
		int outputNeuronCount = network.get(outputLayerIndex).neuronCount;

		float sum = 0.0f;
		for(int i=0;i<outputNeuronCount;i++){
			float err = network.get(outputLayerIndex).get(i).val - _desired_outputs[i];
			sum += err * err;
		}
		return (sum / outputNeuronCount);
	}

	// Gets the difference between desired value and actual value
	// using the Root Mean Square Error (RMSE) method
	public float getRMSE(float[] _desired_outputs){
		return (float)Math.sqrt(getMSE(_desired_outputs));
	}

	public int getLayerCount(){
		return layerCount;
	}

	/**
	 * Snapshot of biases and weights only; index 0 is an empty placeholder so indices match
	 * network.
	 */
	public void saveWeights(){
		int inputLayerIndex = 0;
		int firstHiddenLayerIndex = inputLayerIndex + 1;
		int outputLayerIndex = layerCount - 1;

		saved = new ArrayList<Layer>();
		saved.add(new Layer()); // input layer holds no weights
		for(int layerIndex=firstHiddenLayerIndex;layerIndex<=outputLayerIndex;layerIndex++){
			Layer l = new Layer();
			saved.add(layerIndex, l);

			for(int i=0;i<network.get(layerIndex).neuronCount;i++){
				Neuron n = new Neuron();
				l.Add(i, n);

				n.bias = network.get(layerIndex).get(i).bias;
				for(int j=0;j<network.get(layerIndex-1).neuronCount;j++){
					Synapse s = new Synapse();
					n.Add(j, s);
					s.weight = network.get(layerIndex).get(i).get(j).weight;
				}
			}
		}
	}

	/**
	 * Requires a prior saveWeights taken from a network of the same shape.
	 */
	public void loadWeights(){
		int inputLayerIndex = 0;
		int firstHiddenLayerIndex = inputLayerIndex + 1;
		int outputLayerIndex = layerCount - 1;

		for(int layerIndex=firstHiddenLayerIndex;layerIndex<=outputLayerIndex;layerIndex++){
			for(int i=0;i< network.get(layerIndex).neuronCount;i++){
				network.get(layerIndex).get(i).bias = saved.get(layerIndex).get(i).bias;
				for(int j=0;j<network.get(layerIndex-1).neuronCount;j++){
					network.get(layerIndex).get(i).get(j).weight = saved.get(layerIndex).get(i).get(j).weight;
				}
			}
		}
	}
	
	public int save(String filename){
		return save(new File(filename));
	}

	/**
	 * Writes every layer, input included, with delta, val and delta weights; Float.toString values
	 * parse back exactly with Float.parseFloat.
	 */
	public int save(File filename){
		try{
			OutputStream fout = new FileOutputStream(filename);
			OutputStream bout = new BufferedOutputStream(fout);
			OutputStreamWriter out = new OutputStreamWriter(bout);

			out.write("<?xml version=\"1.0\" ");
			out.write("encoding=\"ISO-8859-1\"?>\r\n");
			out.write("<MLP>\r\n");
			out.write("\t<Network>\r\n");

			for(int i=0;i<network.size();i++){
				out.write("\t\t<Layer index=\"" + i + "\">\r\n");
				int neuronCount = network.get(i).neuronCount;
				for(int j=0;j<neuronCount;j++){

					Neuron neuron = network.get(i).get(j);
					out.write("\t\t\t<Neuron>\r\n");

					out.write("\t\t\t\t<bias>"+Float.toString(neuron.bias)+"</bias>\r\n");
					out.write("\t\t\t\t<delta>"+Float.toString(neuron.delta)+"</delta>\r\n");
					out.write("\t\t\t\t<val>"+Float.toString(neuron.val)+"</val>\r\n");

					int synapseCount = neuron.synapse.size();
					for(int k=0;k<synapseCount;k++){
						Synapse synapse = neuron.get(k);
						out.write("\t\t\t\t<Synapse>\r\n");
						out.write("\t\t\t\t\t<deltaWeight>"+Float.toString(synapse.deltaWeight)+"</deltaWeight>\r\n");
						out.write("\t\t\t\t\t<deltaWeightPrev>"+Float.toString(synapse.deltaWeightPrev)+"</deltaWeightPrev>\r\n");
						out.write("\t\t\t\t\t<weight>"+Float.toString(synapse.weight)+"</weight>\r\n");
						out.write("\t\t\t\t</Synapse>\r\n");
					}
					out.write("\t\t\t</Neuron>\r\n");
				}
				out.write("\t\t</Layer>\r\n");
			}

			out.write("\t</Network>\r\n");
			out.write("</MLP>\r\n");

			out.flush();
			out.close();

			return SAVE_SUCCESS;
		}catch(Exception e){
			e.printStackTrace();
			return SAVE_FAIL;
		}
	}

	public int load(String filename){
		return load(new File(filename));
	}
	
	/**
	 * Parses into a local list and replaces the live network only after the whole file succeeds;
	 * learningRate, momentum and transfer_option keep their constructed values.
	 */
	public int load(File file){
		ArrayList<Layer> network = new ArrayList<Layer>();

		try{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Network files never carry a DOCTYPE; refuse one to block external entities
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(file);
			doc.getDocumentElement().normalize();

			// Layers are indexed by document order; the index attribute is not read.
			NodeList layerList = doc.getElementsByTagName("Layer");
			for(int i=0;i<layerList.getLength();i++){
				Node layerNode = layerList.item(i);

				Layer layer_i = new Layer();
				network.add(i, layer_i);

				if(layerNode.getNodeType() == Node.ELEMENT_NODE){
					Element layerElement = (Element)layerNode;
					NodeList neuronList = layerElement.getElementsByTagName("Neuron");
					int neuronCount = neuronList.getLength();

					// neuronCount comes from the file, so layer sizes may differ from the
					// constructed ones.
					layer_i.neuronCount = neuronCount;

					for(int j=0;j<neuronCount;j++){
						Node neuronNode = neuronList.item(j);

						Neuron neuron_j = new Neuron();
						layer_i.Add(j, neuron_j);

						if(neuronNode.getNodeType() == Node.ELEMENT_NODE){
							Element neuronElement = (Element)neuronNode;

							NodeList biasList = neuronElement.getElementsByTagName("bias");
							NodeList deltaList = neuronElement.getElementsByTagName("delta");
							NodeList valList = neuronElement.getElementsByTagName("val");

							Element biasElement = (Element)biasList.item(0);
							Element deltaElement = (Element)deltaList.item(0);
							Element valElement = (Element)valList.item(0);

							NodeList biasNm = biasElement.getChildNodes();
							NodeList deltaNm = deltaElement.getChildNodes();
							NodeList valNm = valElement.getChildNodes();

							neuron_j.bias = Float.parseFloat(biasNm.item(0).getNodeValue());
							neuron_j.delta = Float.parseFloat(deltaNm.item(0).getNodeValue());
							neuron_j.val = Float.parseFloat(valNm.item(0).getNodeValue());
							
							NodeList synapseList = neuronElement.getElementsByTagName("Synapse");
							int synapseCount = synapseList.getLength();
							// Synapse order in the file sets index k, which must match neuron
							// order in the layer below.
							for(int k=0;k<synapseCount;k++){
								Node synapseNode = synapseList.item(k);

								Synapse synapse_k = new Synapse();
								neuron_j.Add(k, synapse_k);

								if(synapseNode.getNodeType() == Node.ELEMENT_NODE){
									Element synapseElement = (Element)synapseNode;

									NodeList weightList = synapseElement.getElementsByTagName("weight");
									NodeList deltaWeightList = synapseElement.getElementsByTagName("deltaWeight");
									NodeList deltaWeightPrevList = synapseElement.getElementsByTagName("deltaWeightPrev");

									Element weightElement = (Element)weightList.item(0);
									Element deltaWeightElement = (Element)deltaWeightList.item(0);
									Element deltaWeightPrevElement = (Element)deltaWeightPrevList.item(0);

									NodeList weightNm = weightElement.getChildNodes();
									NodeList deltaWeightNm = deltaWeightElement.getChildNodes();
									NodeList deltaWeightPrevNm = deltaWeightPrevElement.getChildNodes();

									synapse_k.weight = Float.parseFloat(weightNm.item(0).getNodeValue());
									synapse_k.deltaWeight = Float.parseFloat(deltaWeightNm.item(0).getNodeValue());
									synapse_k.deltaWeightPrev = Float.parseFloat(deltaWeightPrevNm.item(0).getNodeValue());
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			// A missing element or unparsable number ends here, leaving the current network
			// untouched.
			return LOAD_FAIL;
		}

		this.network = network;
		layerCount = network.size();

		return LOAD_SUCCESS;
	}

	public void randomizeWeights(){
		int inputLayerIndex = 0;
		int firstHiddenLayerIndex = inputLayerIndex + 1;
		int outputLayerIndex = layerCount - 1;
		// Same bound rule as addLayer; delta weights and input-layer biases stay unchanged.
		float bound = 2.4f / network.get(0).neuronCount;

		for(int layerIndex=firstHiddenLayerIndex;layerIndex<=outputLayerIndex;layerIndex++){
			for(int i=0;i< network.get(layerIndex).neuronCount;i++){
				network.get(layerIndex).get(i).bias = (float)Math.random()*2.0f*bound - bound;
				for(int j=0;j< network.get(layerIndex-1).neuronCount;j++){
					network.get(layerIndex).get(i).get(j).weight = (float)Math.random()*2.0f*bound - bound;
				}
			}
		}
	}
}
