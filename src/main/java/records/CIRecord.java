/*
 * Holds one snapshot of a bot: a float attribute vector indexed by the ATT_ constants, an int
 * action code from the ACTION_ constants, the bot id and a creation timestamp. createElement turns
 * a record into one "record" XML element with attributes Attr0..Attr9, Action, BotId and Time.
 * createComments writes a legend of XML comments that maps those indices to constant names.
 */
package records;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CIRecord
{
	// BOT ACTIONS
	public static final int ACTION_CHANGE_2_BETTER_WEAPON 	   = 0;
	public static final int ACTION_ENGAGE 					   = 1;
	public static final int ACTION_STOP_SHOOTING			   = 2;
	public static final int ACTION_RESPOND_2_HIT          	   = 3;
	public static final int ACTION_PURSUE                 	   = 4;
	public static final int ACTION_WALK                   	   = 5;
	public static final int ACTION_GRAB_ITEM              	   = 6;
	public static final int ACTION_GET_MEDICAL_KIT            = 7;
	/**
	 * This is the number of actions, not an action itself; createComments loops up to it and calls
	 * actNames.get(i), so the name list must have this many entries.
	 */
	public static final int ACTION_COUNT                  	   = 8;
	
	// ATTRIBUTES
	public static final int ATT_SEE_ANY_ENEMY                            = 0;
	public static final int ATT_HAS_BETTER_WEAPON                         = 1;
	public static final int ATT_HAS_ANY_LOADED_WEAPON                     = 2;
	public static final int ATT_IS_SHOOTING 							  = 3;
	public static final int ATT_IS_BEING_DAMAGED 						  = 4;
	public static final int ATT_LAST_ENEMY 								  = 5;
	public static final int ATT_IS_COLLIDING 							  = 6;
	public static final int ATT_SEE_ANY_REACHABLE_ITEM_AND_WANT_IT 		  = 7;
	public static final int ATT_AGENT_HEALTH 							  = 8;
	public static final int ATT_CAN_RUN_ALONG_MED_KIT 					  = 9;
	/**
	 * Sizes mAttributes and bounds every attribute loop here and in CIRecordManager.load; a new
	 * attribute needs its constant, a raised count and a matching name in createComments.
	 */
	public static final int ATT_COUNT                                     = 10;
	
	// Data
	private float[] mAttributes = new float[CIRecord.ATT_COUNT];
	/**
	 * Default 0 equals ACTION_CHANGE_2_BETTER_WEAPON, so a record never given an action reads as
	 * that action.
	 */
	private int mAction = 0;
	private String mBotId = "";
	private String mTime = "";
	
	/**
	 * Called once per newly created file, so the legend sits before the first record, e.g. "Attr8:
	 * ATT_AGENT_HEALTH" and "Action=7: ACTION_GET_MEDICAL_KIT".
	 */
	public static void createComments(Document doc, Element root)
	{
		// Create some comments to make the XML file more human readable.
		
		ArrayList<String> attrNames = new ArrayList<String>();
		// Order must match the ATT_ constant values, because the list position becomes the printed
		// index.
		attrNames.add("ATT_SEE_ANY_ENEMY");
		attrNames.add("ATT_HAS_BETTER_WEAPON");
		attrNames.add("ATT_HAS_ANY_LOADED_WEAPON");
		attrNames.add("ATT_IS_SHOOTING");
		attrNames.add("ATT_IS_BEING_DAMAGED");
		attrNames.add("ATT_LAST_ENEMY");
		attrNames.add("ATT_IS_COLLIDING");
		attrNames.add("ATT_SEE_ANY_REACHABLE_ITEM_AND_WANT_IT");
		attrNames.add("ATT_AGENT_HEALTH");
		attrNames.add("ATT_CAN_RUN_ALONG_MED_KIT");
		for (int i = 0; i != CIRecord.ATT_COUNT; ++i)
		{
			Comment comment = doc.createComment(String.format("Attr%d: %s", i, attrNames.get(i)));
			root.appendChild(comment);
		}
		
		ArrayList<String> actNames = new ArrayList<String>();
		actNames.add("ACTION_CHANGE_2_BETTER_WEAPON");
		actNames.add("ACTION_ENGAGE");
		actNames.add("ACTION_STOP_SHOOTING");
		actNames.add("ACTION_RESPOND_2_HIT");
		actNames.add("ACTION_PURSUE");
		actNames.add("ACTION_WALK");
		actNames.add("ACTION_GRAB_ITEM");
		actNames.add("ACTION_GET_MEDICAL_KIT");
		for (int i = 0; i != CIRecord.ACTION_COUNT; ++i)
		{
			Comment comment = doc.createComment(String.format("Action=%d: %s", i, actNames.get(i)));
			root.appendChild(comment);
		}
	}

	/**
	 * Each attribute is written with String.valueOf, so a health of 0.5 becomes Attr8="0.5" and an
	 * unset value becomes "0.0"; load parses these back with Float.parseFloat.
	 */
	public void createElement(Document doc, Element root)
	{
		Element child = doc.createElement("record");
		for (int i = 0; i != CIRecord.ATT_COUNT; ++i)
		{
			child.setAttribute(String.format("Attr%d", i), String.valueOf(mAttributes[i]));
		}
		child.setAttribute("Action", String.valueOf(mAction));
		child.setAttribute("BotId", mBotId);
		child.setAttribute("Time", mTime);
        root.appendChild(child);
	}
	
	/**
	 * The timestamp is local time when the record was built, to the second; load builds records
	 * through this constructor, so they carry load time, not the stored Time.
	 */
	public CIRecord(String botId)
	{
		mBotId = botId;

		// Compute time-string
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mTime = sdf.format(cal.getTime());
		
        // Init other attributes
		for (int i = 0; i != CIRecord.ATT_COUNT; ++i)
		{
			mAttributes[i] = 0;
		}
	}
	
	public int getAction()
	{
		return mAction;
	}
	
	/**
	 * Any int is accepted; nothing checks it against ACTION_COUNT.
	 */
	public void setAction(int action)
	{
		mAction = action;
	}
	
	/**
	 * index must be in 0..ATT_COUNT-1, otherwise the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setAttribute(int index, float val)
	{
		mAttributes[index] = val;
	}
	
	public float getAttribute(int index)
	{
		return mAttributes[index];
	}
	
	/**
	 * Returns the live internal array, so writes through it change this record.
	 */
	public float[] getAttributeArray()
	{
		return mAttributes;
	}

}
