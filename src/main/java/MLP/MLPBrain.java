package MLP;

import Launcher.UserProperties;

import MLP.XMLData.TrainingData;

import java.io.File;
import java.util.ArrayList;

public class MLPBrain {

	private MLP_2 brain;

	/**
	 * Initialise neural network
	 */
	public MLPBrain(float learningRate, int numInputNeuron, int numHiddenNeuron, int numOutputNeuron) {
		// The input layer gets no synapses; every later neuron gets one per neuron of the previous
		// layer.
		brain = new MLP_2(learningRate);

		// Add some neurons
		brain.addLayer(numInputNeuron);  // input layer
		brain.addLayer(numHiddenNeuron);  // hidden layer
		brain.addLayer(numOutputNeuron);  // output layer
	}

	/**
	 * Make a guess based on the given input
	 */
	public int predict(double[] inputs) {
		float[] in = new float[inputs.length];
		for(int i=0;i<inputs.length;i++) in[i] = (float)inputs[i];

		float[] output = Think(in);
		// Returns the index of the largest output; ties go to the lower index.
		int best = 0;
		for(int i=1;i<output.length;i++){
			if(output[i] > output[best]) best = i;
		}
		return best;
	}

	/**
	 * Think prediction output by the input given
	 */
	public float[] Think(float[] inputs) {
		return brain.forwardProp(inputs);
	}

	/**
	 * Load XML file
	 */
	public int Load(String f) {
		return brain.load(f);
	}

	/**
	 * Load XML file
	 */
	public int Load(File f) {
		return brain.load(f);
	}

	/**
	 * Save in XML file
	 */
	public int Save(String path) {
		return brain.save(path);
	}

	/**
	 * Save in XML file
	 */
	public int Save(File path) {
		return brain.save(path);
	}

	/**
	 * Train the neural network with given data
	 */
	public void Train(ArrayList<TrainingData> trainingData) {
		int NumOfData = trainingData.size();
		float nextMsg = 0.1f;
		
		System.out.println("Starting to train bots with "+NumOfData+" data");
		
		int epoch = UserProperties.Singleton().epoch;

		float lastErr = 0;
		for(int e=0;e<epoch;e++){
			float err = 0;
			for(int i=0;i<trainingData.size();i++){
				// Do forward propagation and back propagation
				TrainingData td = trainingData.get(i);
				// forwardProp must run first, because backwardProp and getMSE read the neuron
				// values it leaves.
				brain.forwardProp(td.Input);
				brain.backwardProp(td.Output);

				// Check error rate
				err += brain.getMSE(td.Output);
			}

			// Send some outputs
			if(nextMsg < ((float)e/epoch)){
				// Prints roughly every tenth of training; the shown percentage is the passed
				// threshold, not the exact epoch.
				System.out.println("Training... "+((int)(nextMsg*100))+"% completed");
				nextMsg = ((float)e/epoch) + 0.1f;
			}

			// Sum of per-sample MSE over the final epoch, not an average; each term reflects
			// outputs before that sample's update.
			lastErr = err;
		}

		System.out.println("Training Completed");
		System.out.println("Error Rate: "+lastErr);
	}
}
