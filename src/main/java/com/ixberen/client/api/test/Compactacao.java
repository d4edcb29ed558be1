/*
 * Runs a one-off round trip with the JDK Deflater and Inflater from the constructor. It deflates
 * two UTF-8 strings into one fixed 100-byte buffer, copies that buffer into an in-memory stream,
 * then inflates the bytes from the second deflate call. Any exception is printed, not rethrown.
 */
package com.ixberen.client.api.test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compactacao{

	Compactacao(){
		try{
			String text1     = "Please encode this string";
			String text2     = ", ok?";

			byte[] input1 = text1.getBytes("UTF-8");
			byte[] input2 = text2.getBytes("UTF-8");

			byte[] output = new byte[100];
			// A Deflater at the default level; finish() marks the end of input so deflate() can
			// emit the closing bytes.
			Deflater compresser = new Deflater();

			compresser.setInput(input1);
			compresser.finish();
			compresser.deflate(output);

			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			new FileOutputStream("EncodedFile.txt");
			DataOutputStream dos = new DataOutputStream(boas);

			dos.write(output,0, output.length);

			compresser.setInput(input2);
			compresser.finish();
			// compLen2 is the byte count this second deflate call wrote into output, and it bounds
			// how much the Inflater reads below.
			int compLen2 = compresser.deflate(output);

			dos.write(output, 0, output.length);

			Inflater decompresser = new Inflater();
			decompresser.setInput(output,0,compLen2);
			byte[] result = new byte[100];
			// inflate fills result from index 0 and returns the number of bytes written, so
			// resultLength limits the string built from result. end() releases the inflater's
			// native state.
			int resultLength = decompresser.inflate(result);
			decompresser.end();

			new String(result,0,resultLength,"UTF-8");

		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {

		new Compactacao();
	}
}
