/*
 * Reads the whole of a workspace file into memory and decodes it with the charset Eclipse reports
 * for that file.
 */
package jp.co.tellatro.hypas.sdk.ui.editors.props;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Reads a workspace file into a string, in the file's charset.
 */
class PropsFileReader {

	private final IFile file;

	PropsFileReader(IFile file) {
		this.file = file;
	}

	String read() throws IOException {
		try {
			// Passing true reads the file even when the resource is out of sync with the file
			// system.
			InputStream in = file.getContents(true);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
				// The stream is closed in the finally block once opened, and an unknown charset
				// name surfaces as an IOException.
				return out.toString(file.getCharset());
			} finally {
				in.close();
			}
		} catch (CoreException e) {
			// A CoreException from getContents or getCharset is rethrown as an IOException that
			// carries only its message.
			throw new IOException(e.getMessage());
		}
	}
}
