/*
 * Feeds UT_TrainingData_Parser a two-line file and checks the XML file it writes. The lines must
 * appear unchanged under an ISO-8859-1 header and a TrainingData root, with every line ended by
 * CRLF.
 */
package MLP.XMLData;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UT_TrainingData_ParserTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void wrapsLinesInTrainingData() throws Exception
    {
        File input = tmp.newFile("ut_parser_data.txt");
        Files.writeString(input.toPath(), "<Item>1 0</Item>\n<Item>0 1</Item>\n");

        // The output is named after the input, in the working directory
        File output = UT_TrainingData_Parser.parseData(input);
        try
        {
            assertEquals(new File("ut_parser_data.xml"), output);
            assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r\n<TrainingData>\r\n"
                + "<Item>1 0</Item>\r\n<Item>0 1</Item>\r\n</TrainingData>\r\n",
                Files.readString(output.toPath()));
        }
        finally
        {
            // The output is written to the working directory, outside the temporary folder, so it
            // is deleted here even when an assertion fails.
            output.delete();
        }
    }
}
