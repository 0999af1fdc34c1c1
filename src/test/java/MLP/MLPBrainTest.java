/*
 * Trains, saves and reloads MLPBrain, then drives MLP_2 directly. A saved network loaded into an
 * object of another shape must give exactly the same outputs, and a missing file must return
 * LOAD_FAIL. saveWeights and loadWeights must snapshot and restore the weights around
 * randomizeWeights.
 */
package MLP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Launcher.UserProperties;
import MLP.XMLData.TrainingData;

public class MLPBrainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each input is paired with a one-hot target whose hot index is its row, so predict must
	 * return the row number.
	 */
	private static final float[][] INPUTS = {{1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 1, 1}};

	@Test
	public void savedBrainLoadsThinksAndPredicts() throws Exception {
		ArrayList<TrainingData> data = new ArrayList<TrainingData>();
		for(int i=0;i<INPUTS.length;i++){
			TrainingData td = new TrainingData();
			td.Input = INPUTS[i];
			td.Output = new float[3];
			td.Output[i] = 1;
			data.add(td);
		}
		// The epoch count is set on the shared UserProperties singleton before Train, so the value
		// stays for any later test in the same run.
		UserProperties.Singleton().epoch = 2000;
		MLPBrain trained = new MLPBrain(0.5f, 4, 4, 3);
		trained.Train(data);
		File saved = new File(tmp.getRoot(), "brain.xml");
		assertEquals(MLP_2.SAVE_SUCCESS, trained.Save(saved));

		MLPBrain loaded = new MLPBrain(0.5f, 2, 3, 1);
		assertEquals(MLP_2.LOAD_SUCCESS, loaded.Load(saved.getPath()));
		for(int i=0;i<INPUTS.length;i++){
			// A tolerance of zero demands exact equality, so loading must restore every weight and
			// not just the layer sizes.
			assertArrayEquals(trained.Think(INPUTS[i]), loaded.Think(INPUTS[i]), 0);
			double[] in = new double[INPUTS[i].length];
			for(int j=0;j<in.length;j++) in[j] = INPUTS[i][j];
			assertEquals(i, loaded.predict(in));
		}

		assertEquals(MLP_2.LOAD_FAIL, loaded.Load(new File(tmp.getRoot(), "missing.xml")));
	}

	@Test
	public void engineLoadsFileAndRestoresSavedWeights() throws Exception {
		MLPBrain brain = new MLPBrain(0.5f, 4, 5, 3);
		File saved = new File(tmp.getRoot(), "brain.xml");
		brain.Save(saved);

		MLP_2 engine = new MLP_2(0.5f);
		assertEquals(MLP_2.LOAD_SUCCESS, engine.load(saved));
		// Three layers for the saved 4, 5, 3 network.
		assertEquals(3, engine.getLayerCount());
		assertArrayEquals(brain.Think(INPUTS[2]), engine.forwardProp(INPUTS[2]), 0);

		float[] before = engine.forwardProp(INPUTS[0]);
		engine.saveWeights();
		engine.randomizeWeights();
		assertFalse(Arrays.equals(before, engine.forwardProp(INPUTS[0])));
		engine.loadWeights();
		assertArrayEquals(before, engine.forwardProp(INPUTS[0]), 0);
	}
}
