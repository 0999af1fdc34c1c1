/*
 * Checks the launcher end to end. Records written through the shared CIRecordManager become the
 * training file, and Main is built with a file path and three numeric arguments. The network Main
 * trains and saves must, once reloaded, pick the recorded action for each situation.
 */
package Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import MLP.MLPBrain;
import records.CIRecord;
import records.CIRecordManager;

public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void trainsOnRecordsWithArgumentsAndSavesNetwork() throws Exception {
		float[][] situations = {
			{1, 0, 1, 0, 0, 1, 0, 0, 0.9f, 0},
			{0, 0, 1, 0, 0, 0, 0, 0, 0.9f, 0},
			{0, 0, 0, 0, 0, 0, 0, 0, 0.1f, 1}};
		int[] actions = {CIRecord.ACTION_ENGAGE, CIRecord.ACTION_WALK, CIRecord.ACTION_GET_MEDICAL_KIT};

		String records = new File(tmp.getRoot(), "records.xml").getPath();
		CIRecordManager manager = CIRecordManager.getSingleton();
		manager.setPath(records);
		// The limit is one less than the number of situations, so the third addRecord passes it
		// and flushes all three records to records.xml before CreateBrain reads that file.
		manager.setMaxRecordCount(situations.length - 1);
		for (int i = 0; i < situations.length; i++) {
			CIRecord rec = manager.newRecord("bot1");
			for (int j = 0; j < CIRecord.ATT_COUNT; j++) rec.setAttribute(j, situations[i][j]);
			rec.setAction(actions[i]);
			manager.addRecord(rec);
		}

		// A file with no records: no network, no save dialog, no exception
		File empty = tmp.newFile("empty.xml");
		Files.writeString(empty.toPath(), "<records/>");
		Main main = new Main(new String[] {empty.getPath(), "1.0", "300", "5"});
		assertNull(main.mBrain);

		// Main's own steps with the learning rate, epochs and hidden neurons given above
		main.CreateBrain(records);
		File saved = tmp.newFile("network.xml");
		main.SaveBrain(saved);

		// These sizes are placeholders, since Load replaces them with the saved layout, as
		// MLPBrainTest also checks.
		MLPBrain brain = new MLPBrain(0.1f, 1, 1, 1);
		brain.Load(saved);
		for (int i = 0; i < situations.length; i++) {
			float[] output = brain.Think(situations[i]);
			assertEquals(8, output.length);
			for (int k = 0; k < output.length; k++) {
				// Each recorded action index must hold the single highest of the eight outputs.
				if (k != actions[i]) assertTrue(output[actions[i]] > output[k]);
			}
			// 300 epochs reach this only at the learning rate given (1.0), not at 0.05
			assertTrue(output[actions[i]] > 0.5f);
		}
	}
}
