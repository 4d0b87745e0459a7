package ZalraVik.console;

import org.eclipse.jface.text.ITextStore;

/**
 * Text store backed by one StringBuffer; offsets and lengths are passed straight to it, so
 * out-of-range values throw.
 */
public class ConsoleOutputTextStore implements ITextStore {
	/** The Buffer */
	private StringBuffer fBuffer;

	/**
	 * Creates a text store for the given initial size.
	 * 
	 * @param size
	 *            The initial size of the text store
	 */
	public ConsoleOutputTextStore(int size) {
		fBuffer = new StringBuffer(size);
	}

	/*
	 * @see org.eclipse.jface.text.ITextStore#get(int)
	 */
	public char get(int offset) {
		return fBuffer.charAt(offset);
	}

	/*
	 * @see org.eclipse.jface.text.ITextStore#get(int, int)
	 */
	public String get(int offset, int length) {
		return fBuffer.substring(offset, offset + length);
	}

	/*
	 * @see org.eclipse.jface.text.ITextStore#getLength()
	 */
	public int getLength() {
		return fBuffer.length();
	}

	/*
	 * @see org.eclipse.jface.text.ITextStore#replace(int, int, String)
	 */
	public void replace(int offset, int length, String text) {
		// A null replacement is treated as deletion of the range.
		if (text == null)
			text = "";
		fBuffer.replace(offset, offset + length, text);
	}

	/*
	 * @see org.eclipse.jface.text.ITextStore#set(java.lang.String)
	 */
	public void set(String text) {
		// Replaces the buffer, so earlier capacity is not kept.
		fBuffer = new StringBuffer(text);
	}

	public void setMinimalBufferSize(int bufferSize) {
		fBuffer.ensureCapacity(bufferSize);
	}
}
