/*
 * Reads four command-line arguments and stores the learning rate, epoch count and hidden-neuron
 * count in the shared UserProperties instance. It then loads records from the given path, turns
 * each one into a one-hot labelled training pair, trains an MLPBrain on them, and asks the user
 * for an XML file to save the network to. The settings must be stored before CreateBrain runs,
 * because it reads them to size and train the network.
 */
package Launcher;

import MLP.MLPBrain;
import MLP.XMLData.TrainingData;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import records.CIRecord;
import records.CIRecordManager;

public class Main {

	MLPBrain mBrain;

	public Main(String[] args) {

		// Check arguments
		if(args.length != 4) { System.out.println("Invalid argument"); return; }
		// The arguments are expected in this order: record path, learning rate, epoch count,
		// hidden-neuron count. Non-numeric text throws NumberFormatException here.
		UserProperties.Singleton().learningRate = Float.valueOf(args[1]);
		UserProperties.Singleton().epoch = Integer.valueOf(args[2]);
		UserProperties.Singleton().numHiddenNeuron = Integer.valueOf(args[3]);

		// Load record file
		String load = args[0];
		// Each marker becomes a space, so a path that contains spaces can be passed as a single
		// argument.
		load = load.replaceAll("-!spacebar!-", " ");
		System.out.println("Loading "+load);
		CreateBrain(load);
		// mBrain stays null when no records load, so there is nothing to save.
		if(mBrain == null) return;

		// Save brain
		File saveTo = JFileChooserDialog(false, ".\\MLP_Network\\");
		SaveBrain(saveTo);
		
	}
	
	/**
	 * Get file from open or save dialog window
	 */
	public static File JFileChooserDialog(boolean open, String defaultPath) {
		File f = null;

		JFileChooser fd = new JFileChooser(defaultPath);
		fd.addChoosableFileFilter(new XMLFileFilter());

		int returnVal;
		if (open) {
			returnVal = fd.showOpenDialog(null);
		} else {
			returnVal = fd.showSaveDialog(null);
		}
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			f = fd.getSelectedFile();
			// The name is returned unchanged if it already ends in ".xml", otherwise that suffix
			// is added. The check is case-sensitive, so "net.XML" becomes "net.XML.xml". The
			// result is null unless the dialog is approved.
			if (!f.getAbsolutePath().endsWith(".xml")) {
				f = new File(f.getAbsolutePath() + ".xml");
			}
		}
		return f;
	}

	public void SaveBrain(File path) {
		mBrain.Save(path);
	}

	public static void main(String[] args) {
		new Main(args);
	}

	public void CreateBrain(String record_src) {
		System.out.println(" <<< Training bot >>>");

		ArrayList<CIRecord> loadedRecords = CIRecordManager.getSingleton().load(record_src);
		
		// Create neural network
		int inputNeuron = 0;
		int hiddenNeuron = 0;
		int outputNeuron = 0;
		if(loadedRecords.size() <= 0){
			System.out.println("There is no new data to be learn");
		}else{
			ArrayList<TrainingData> trainingData = new ArrayList<TrainingData>();
			for(int i=0;i<loadedRecords.size();i++){
				float[] input = loadedRecords.get(i).getAttributeArray();

				// Only one action can happen at one time				
				float[] output = new float[CIRecord.ACTION_COUNT];
				// The action is used as an index, so it must lie in [0, ACTION_COUNT). For
				// example, action 2 with a count of 4 gives {0,0,1,0}.
				output[loadedRecords.get(i).getAction()] = 1;

				TrainingData td = new TrainingData();
				// Layer sizes come from the first record only, so every record must have the same
				// attribute length.
				if(i == 0){
					inputNeuron = input.length;
					hiddenNeuron = UserProperties.Singleton().numHiddenNeuron;
					outputNeuron = output.length;
				}

				td.Input = input;
				td.Output = output;
				trainingData.add(td);
			}

			// The network is built only once, so later calls keep training the same weights.
			if(mBrain == null) {
				mBrain = new MLPBrain(UserProperties.Singleton().learningRate, inputNeuron, hiddenNeuron, outputNeuron);
			}
			mBrain.Train(trainingData);
		}
		System.out.println();
	}

	public static class XMLFileFilter extends FileFilter {

		@Override
		public boolean accept(File file) {
			// Directories are accepted so the user can browse through folders.
			return file.getName().toLowerCase().endsWith(".xml") || file.isDirectory();
		}

		@Override
		public String getDescription() {
			return "XML File (*.xml)";
		}
	}
}
