/*
 * Gathers appended strings and serves them as UTF-8 bytes to the entity built by the base class.
 */
package com.mob.tools.body;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class StringEntitySource extends OffsetStreamSource {
	
	private StringBuilder buffer = new StringBuilder();
	
	public StringEntitySource append(String source) {
		buffer.append(source);
		return this;
	}
	
	@Override
	protected InputStream openStream() throws Throwable {
		// Encodes again on every open, so text appended before createEntity is included.
		byte[] source = buffer.toString().getBytes("utf-8");
		return new ByteArrayInputStream(source);
	}
	
	@Override
	protected long getContentLength() throws Throwable {
		// Counts UTF-8 bytes to match openStream, not characters; "é" counts as 2.
		return buffer.toString().getBytes("utf-8").length;
	}
	
	public String toString() {
		return buffer.toString();
	}
	
}
