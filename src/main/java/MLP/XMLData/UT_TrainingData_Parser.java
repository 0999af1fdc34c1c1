/*
 * Wraps a plain text file in an XML declaration and a TrainingData root element, and writes the
 * result to a new .xml file. The output file is named after the input and lands in the working
 * directory, because only the bare name is kept.
 */
package MLP.XMLData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class UT_TrainingData_Parser
{
    public static File parseData(File inputFile)
    {
        // Strip the (assumed three-letter) extension from the file name
        String inputName = inputFile.getName();
        // Example: "data.txt" becomes "data", so the output is "data.xml".
        inputName = inputName.substring(0, inputName.length() - 4);

        File trainingDataFile = new File(inputName + ".xml");

        try
        {
            FileWriter fw = new FileWriter(trainingDataFile);
            fw.write("<?xml version=\"1.0\" ");
            fw.write("encoding=\"ISO-8859-1\"?>\r\n");
            fw.write("<TrainingData>\r\n");

            FileReader fr = new FileReader(inputFile);
            BufferedReader br = new BufferedReader(fr);

            String eachLine = br.readLine();
            while (eachLine != null)
            {
                // Lines are copied verbatim with CRLF endings, so the input must already hold
                // well-formed XML elements for the result to parse.
                fw.write(eachLine + "\r\n");

                eachLine = br.readLine();
            }
            fr.close();

            fw.write("</TrainingData>\r\n");
            fw.flush();
            fw.close();
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
        }

        return trainingDataFile;
    }
}
