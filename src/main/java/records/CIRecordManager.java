/*
 * Buffers CIRecords in memory and appends them in batches to one XML file, and reads such a file
 * back into records. A single shared instance comes from getSingleton. load or setPath must set
 * the file path before addRecord first flushes. A flush happens once the buffer grows past the
 * limit, and saveRecords then rewrites the whole file with the old and new records.
 */
package records;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CIRecordManager
{
	private static CIRecordManager mSingleton = null;
	private ArrayList<CIRecord> mRecords = new ArrayList<CIRecord>();
	/**
	 * The check is strictly greater-than, so with 10 the eleventh addRecord flushes eleven
	 * records.
	 */
	private int mMaxRecordsOnFlush = 10;
	/**
	 * Shared by load, setPath and addRecord; if it is still null when a flush runs, new File(null)
	 * throws NullPointerException.
	 */
	private String mRecordPath;
	
	private CIRecordManager()
	{
		
	}
	
	/**
	 * Fills and returns a fresh list and leaves the write buffer alone; a missing file gives an
	 * empty list.
	 */
	public ArrayList<CIRecord> load(String path)
	{
		mRecordPath = path;
		
    	ArrayList<CIRecord> records = new ArrayList<CIRecord>();

		// Load the xml
		Document doc = null;
		Element root = null;
		File f = new File(path);
		// It also repoints later flushes at this file.
		if ( f.exists() )
		{
			try 
			{
				DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
				// Any document with a DOCTYPE declaration makes parse throw, so nothing is loaded
				// from it.
				dbfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
				doc = docBuilder.parse(path);
	
				// Get the root element and traverse it
				root = doc.getDocumentElement();
				
				// Get children ( the records )
				NodeList children = root.getChildNodes();
				int child_count = children.getLength();
				for ( int i = 0; i != child_count; ++i )
				{
					Node child = children.item(i);
					// Skips whitespace text and the legend comments that createComments wrote.
					if ( child.getNodeType() == Node.ELEMENT_NODE )
					{
						Element record = (Element)child;	
						CIRecord rec = new CIRecord(record.getAttribute("BotId"));
	
						for ( int attr_index = 0; attr_index != CIRecord.ATT_COUNT; ++attr_index )
						{
							// A missing attribute yields "", so parseFloat throws, the loop ends,
							// and only the records parsed so far are returned.
							float attr = Float.parseFloat( record.getAttribute(String.format("Attr%d", attr_index)) );
							rec.setAttribute(attr_index, attr);
						}
						int action = Integer.parseInt(record.getAttribute("Action"));
						rec.setAction(action);
						records.add(rec);
					}
				}
			} 
			catch (Exception e) 
			{
			   System.out.println(e);
			}
		}

		return records;
    }
	
	public void setMaxRecordCount(int count)
	{
		mMaxRecordsOnFlush = count;
	}
	
	public void setPath(String path)
	{
		mRecordPath = path;
	}
	
	public static CIRecordManager getSingleton()
	{
		if ( mSingleton == null )
		{
			mSingleton = new CIRecordManager();
		}
		return mSingleton;
	}

	/**
	 * The record is not buffered; the caller fills it and passes it to addRecord.
	 */
	public CIRecord newRecord(String botId)
	{
		return new CIRecord(botId);
	}
	
	public void addRecord(CIRecord record)
	{
		mRecords.add(record);
		
		if ( mRecords.size() > mMaxRecordsOnFlush)
		{
			File record_file = new File(mRecordPath);
			File parent_dir = record_file.getParentFile();
			// getParentFile is null for a bare file name, which is then written in the working
			// directory.
			if ( parent_dir != null && !parent_dir.exists() )
			{
				parent_dir.mkdirs();
			}
			
			// Records that could not be written are kept for the next flush
			if ( saveRecords(mRecordPath) )
			{
				mRecords.clear();
			}
		}
	}
	
	/**
	 * Returns true only if the file was fully rewritten. New records are appended after any
	 * records already in the file, keeping the order in which they were added across flushes.
	 */
	private boolean saveRecords(String path)
	{
		Document doc = null;
		Element root = null;

		// Create some xml
		File f = new File(path);
		if ( f.exists() )
		{
			try 
			{
				DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
				dbfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
				doc = docBuilder.parse(path);
	
				// Get the root element
				root = doc.getDocumentElement();
			} 
			catch (Exception e) 
			{
				// If parsing fails, doc and root stay null, createElement below throws, and the
				// method returns false.
				System.out.println(e);
			}
		}
		else
		{
			try 
			{
				DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
				// A new file gets a "records" root followed by the legend comments.
				doc = docBuilder.newDocument();
				
				root = doc.createElement("records");
				doc.appendChild(root);
	
				CIRecord.createComments(doc, root);
			} 
			catch (Exception e) 
			{
			   System.out.println(e);
			}
		}

		
		try
		{
			Iterator<CIRecord> rec_iter = mRecords.iterator();
			while ( rec_iter.hasNext() )
			{
				CIRecord rec = rec_iter.next();
				rec.createElement(doc, root);
			}
			
			// Save the file.
			Source source = new DOMSource(doc);
			File file = new File(path);
			Result result = new StreamResult(file);
			// An identity transformer with default settings, which overwrites the file with the
			// whole tree and no indentation.
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(source, result);
			return true;
		}
		catch(Exception e)
		{
			System.out.println(e);
			return false;
		}
	}
}
