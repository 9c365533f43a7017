/*
 * Builds an HTTP entity from a stream that a subclass supplies, starting at a set byte offset and
 * reporting progress to a listener. setOffset and setListener take effect only if they are called
 * before createEntity, which reads both fields.
 */
package com.mob.tools.body;

import java.io.InputStream;

import org.apache.http.entity.InputStreamEntity;

public abstract class OffsetStreamSource {

	private long offset;
	private ProgressListener listener;
	
	protected abstract InputStream openStream()throws Throwable;
	
	public void setOffset(long offset) {
		this.offset = offset;
	}
	
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	protected abstract long getContentLength()throws Throwable;
	
	public InputStreamEntity createEntity() throws Throwable {
		ProgressInputStream is = new ProgressInputStream(openStream());
		is.setListener(listener);
		long contentLength;
		if(offset > 0) {
			is.skip(offset);
		}
		// Subtracts the offset so the stated length counts only the bytes after it; with a content
		// length of 100 and an offset of 30, this gives 70.
		contentLength = getContentLength() - offset;	
		return new InputStreamEntity(is, contentLength);
	}
	
}
