/*
 * Builds a multipart/form-data request body in memory, with a random boundary fixed when the
 * object is constructed. Each add method appends one finished part to a single shared byte buffer:
 * a boundary line, the headers, a blank line, the data and a trailing CRLF. getContentType
 * advertises the same boundary, and writeTo adds the closing boundary to the buffer before copying
 * all of it to the caller's stream. All parts therefore have to be added before writeTo is called,
 * and getContent only returns the closing boundary once writeTo has run.
 */
package com.jalvivik.aframework.vendor.network.http;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class MultipartEntity extends HttpEntity {
	private final String NEW_LINE_STR = "\r\n";
	private final String CONTENT_TYPE = "Content-Type: ";
	private final String CONTENT_DISPOSITION = "Content-Disposition: ";
	private final String TYPE_TEXT_CHARSET = "text/plain; charset=UTF-8";
	private final String TYPE_OCTET_STREAM = "application/octet-stream";

	/**
	 * Ends with two CRLFs: the first ends this header line and the second is the blank line that
	 * separates a part's headers from its data.
	 */
	private final byte[] BINARY_ENCODING = ("Content-Transfer-Encoding: binary" + NEW_LINE_STR + NEW_LINE_STR)
			.getBytes();
	private final byte[] BIT_ENCODING = ("Content-Transfer-Encoding: 8bit" + NEW_LINE_STR + NEW_LINE_STR).getBytes();
	/**
	 * A 64-symbol alphabet from which generateBoundary draws each boundary character.
	 */
	private static final char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
			.toCharArray();
	private String mBoundary = null;

	/**
	 * Every part is appended here in call order, and writeTo, getContent and getContentLength all
	 * read this same buffer.
	 */
	ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();

	public MultipartEntity() {
		mBoundary = generateBoundary();
	}

	/**
	 * Picks 30 characters uniformly from MULTIPART_CHARS using a new Random, so each instance gets
	 * its own boundary.
	 */
	private final String generateBoundary() {
		final StringBuffer buf = new StringBuffer();
		final Random rand = new Random();
		for (int i = 0; i < 30; i++) {
			buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
		}
		return buf.toString();
	}

	/**
	 * Despite the name, this runs at the start of every part, writing "--" plus the boundary and a
	 * CRLF.
	 */
	private void writeFirstBoundary() throws IOException {
		mOutputStream.write(("--" + mBoundary + NEW_LINE_STR).getBytes());
	}

	public void addStringPart(final String paramName, final String value) {
		// Passing an empty file name leaves the filename attribute out of Content-Disposition.
		writeToOutputStream(paramName, value.getBytes(), TYPE_TEXT_CHARSET, BIT_ENCODING, "");
	}

	/**
	 * The part is written in this order: Content-Type, Content-Disposition, the encoding header
	 * with its blank line, the raw bytes, then a CRLF. An IOException is only printed.
	 */
	private void writeToOutputStream(final String paramName, final byte[] rawData, final String type,
			final byte[] encodingBytes, final String fileName) {
		try {
			writeFirstBoundary();
			mOutputStream.write((CONTENT_TYPE + type + NEW_LINE_STR).getBytes());
			mOutputStream.write(getContentDispositionBytes(paramName, fileName));
			mOutputStream.write(encodingBytes);
			mOutputStream.write(rawData);
			mOutputStream.write(NEW_LINE_STR.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addBinaryPart(final String paramName, final byte[] rawData) {
		// Because "no-file" is not empty, the part is sent with filename="no-file".
		writeToOutputStream(paramName, rawData, TYPE_OCTET_STREAM, BINARY_ENCODING, "no-file");
	}

	/**
	 * Writes Content-Disposition before Content-Type, and a CRLF after the file data as after any
	 * other part.
	 */
	public void addFilePart(final String key, final File file) {
		// If the file cannot be opened, the FileNotFoundException is caught before
		// writeFirstBoundary runs, so nothing is added to the buffer.
		InputStream fisSource = null;
		try {
			fisSource = new FileInputStream(file);

			writeFirstBoundary();

			// headerForFile
			mOutputStream.write(getContentDispositionBytes(key, file.getName()));
			mOutputStream.write((CONTENT_TYPE + TYPE_OCTET_STREAM + NEW_LINE_STR).getBytes());
			mOutputStream.write(BINARY_ENCODING);

			// Copies the file into the buffer in chunks of up to 4096 bytes until read returns -1.
			final byte[] tmp = new byte[4096];

			int len = 0;
			while ((len = fisSource.read(tmp)) != -1) {
				mOutputStream.write(tmp, 0, len);
			}
			mOutputStream.write(NEW_LINE_STR.getBytes());
			mOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeSilently(fisSource);
		}
	}

	private void closeSilently(final Closeable closeable) {
		if (closeable != null)
			try {
				closeable.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
	}

	/**
	 * Example: paramName "avatar" with fileName "a.png" gives Content-Disposition: form-data;
	 * name="avatar"; filename="a.png" followed by a CRLF. A null or empty fileName drops the
	 * filename part.
	 */
	private byte[] getContentDispositionBytes(final String paramName, final String fileName) {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(CONTENT_DISPOSITION + "form-data; name=\"" + paramName + "\"");
		if (!TextUtils.isEmpty(fileName)) {
			stringBuilder.append("; filename=\"" + fileName + "\"");
		}
		return stringBuilder.append(NEW_LINE_STR).toString().getBytes();
	}

	@Override
	public long getContentLength() {
		// Copies the whole buffer just to measure it, and counts the closing boundary that writeTo
		// appends.
		return mOutputStream.toByteArray().length + ("--" + mBoundary + "--" + NEW_LINE_STR).length();
	}

	@Override
	public String getContentType() {
		// The server needs the boundary parameter to split the body, and it must match the
		// boundary written before each part.
		return createContentType("multipart/form-data", DEFAULT_CHARSET) + "; boundary=" + mBoundary;
	}

	/**
	 * Appends the closing boundary to the buffer itself before copying the buffer to outstream.
	 */
	public void writeTo(OutputStream outstream) throws IOException {
		final String endString = "--" + mBoundary + "--" + NEW_LINE_STR;
		mOutputStream.write(endString.getBytes());
		outstream.write(mOutputStream.toByteArray());
	}

	@Override
	public InputStream getContent() {
		// Each call wraps a fresh copy of the buffer as it stands at that moment.
		return new ByteArrayInputStream(mOutputStream.toByteArray());
	}
}
