/*
 * Logs the absolute, plain and canonical forms of one fixed file path through Peer.log, printing
 * the stack trace if canonical resolution fails.
 */
import com.ixberen.client.api.Peer;

import java.io.File;
import java.io.IOException;

public class FileList
{
    public static void main(String[] args) {
        File f;
        f = new File("/temp/file_id.diz");
        try
        {
            Peer.log("AbsolutePath: " + f.getAbsolutePath());
            Peer.log("Path: " + f.getPath());
            Peer.log("CanonicalPath: " + f.getCanonicalPath());
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
