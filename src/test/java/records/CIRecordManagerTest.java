/*
 * Exercises the shared CIRecordManager singleton. Records stay in memory until their count passes
 * the configured maximum, then go to the XML file with a legend of attribute and action comments.
 * Later flushes append, load reads the records back in order, and records that cannot be written
 * are held for the next flush. Each test sets the path and limit first because the singleton keeps
 * them between tests.
 */
package records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CIRecordManagerTest
{

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only health and the enemy flag are set, with the flag at 1 just for ENGAGE, so loaded
	 * records can be matched against the order they were added in.
	 */
	private void add(CIRecordManager manager, int action, float health)
	{
		CIRecord rec = manager.newRecord("bot7");
		rec.setAttribute(CIRecord.ATT_AGENT_HEALTH, health);
		rec.setAttribute(CIRecord.ATT_SEE_ANY_ENEMY, action == CIRecord.ACTION_ENGAGE ? 1 : 0);
		rec.setAction(action);
		manager.addRecord(rec);
	}

	@Test
	public void writesPastMaxCountAppendsAndLoadsBack() throws Exception
	{
		// The bots directory does not exist yet, so the first flush has to create it.
		File file = new File(tmp.getRoot(), "bots/records.xml");
		CIRecordManager manager = CIRecordManager.getSingleton();
		manager.setPath(file.getPath());
		manager.setMaxRecordCount(1);

		add(manager, CIRecord.ACTION_ENGAGE, 0.9f);
		assertFalse(file.exists());
		add(manager, CIRecord.ACTION_GET_MEDICAL_KIT, 0.25f);
		assertTrue(file.exists());
		String xml = Files.readString(file.toPath());
		assertTrue(xml.contains("<!--Attr8: ATT_AGENT_HEALTH-->"));
		assertTrue(xml.contains("<!--Action=7: ACTION_GET_MEDICAL_KIT-->"));

		add(manager, CIRecord.ACTION_WALK, 0.5f);
		add(manager, CIRecord.ACTION_GRAB_ITEM, 0.75f);
		xml = Files.readString(file.toPath());
		// Counting comment openers shows the legend, one line per attribute and per action, is
		// written only once, though two flushes have reached the file.
		assertEquals(CIRecord.ATT_COUNT + CIRecord.ACTION_COUNT, xml.split("<!--").length - 1);

		ArrayList<CIRecord> records = manager.load(file.getPath());
		int[] actions = {CIRecord.ACTION_ENGAGE, CIRecord.ACTION_GET_MEDICAL_KIT, CIRecord.ACTION_WALK, CIRecord.ACTION_GRAB_ITEM};
		float[] health = {0.9f, 0.25f, 0.5f, 0.75f};
		assertEquals(actions.length, records.size());
		for (int i = 0; i < actions.length; i++)
		{
			assertEquals(actions[i], records.get(i).getAction());
			assertEquals(health[i], records.get(i).getAttribute(CIRecord.ATT_AGENT_HEALTH), 0);
			assertEquals(i == 0 ? 1 : 0, records.get(i).getAttribute(CIRecord.ATT_SEE_ANY_ENEMY), 0);
		}
	}

	@Test
	public void keepsRecordsThatCouldNotBeWritten() throws Exception
	{
		File file = tmp.newFile("broken.xml");
		Files.writeString(file.toPath(), "<records>");
		CIRecordManager manager = CIRecordManager.getSingleton();
		manager.setPath(file.getPath());
		manager.setMaxRecordCount(1);

		add(manager, CIRecord.ACTION_ENGAGE, 0.9f);
		add(manager, CIRecord.ACTION_WALK, 0.5f);
		// The unclosed root cannot be parsed, so the flush leaves the file as it was and keeps
		// both records in memory.
		assertEquals("<records>", Files.readString(file.toPath()));

		// Once the file is whole again, the held records are written with the next flush
		Files.writeString(file.toPath(), "<records/>");
		add(manager, CIRecord.ACTION_PURSUE, 0.4f);
		assertEquals(3, manager.load(file.getPath()).size());
	}
}
