/*
 * Keeps a set of objects without keeping them alive: each one is held by a weak link in a singly
 * linked list, newest first. The garbage collector queues links whose referents are collected on
 * the ReferenceQueue, and every public operation first drains that queue and unlinks them.
 * Iteration walks the links as they stand, so a referent collected after the drain comes back as
 * null.
 */
package com.garlavo.media.control.assist;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;

public class WeakPool<T> implements Iterable<T> {

    private final ReferenceQueue<T> mReferenceQueue = new ReferenceQueue<>();
    private WeakLink<T> mWeakPool;

    /**
     * Counts by walking the list, so the cost is linear in the number of entries.
     */
    public int size() {
        expungeStaleLinks();
        int size = 0;
        WeakLink<T> link = this.mWeakPool;
        while (link != null) {
            size++;
            link = link.next;
        }
        return size;
    }

    /**
     * Duplicates are allowed: adding the same object twice creates two links.
     */
    public void add(T value) {
        expungeStaleLinks();
        WeakLink<T> link = new WeakLink<>(value, this.mReferenceQueue);
        link.next = this.mWeakPool;
        this.mWeakPool = link;
    }

    /**
     * Matches by identity, not equals, and removes every link holding the value. Passing null
     * unlinks links whose referent has been cleared but not yet queued.
     */
    public void remove(T value) {
        expungeStaleLinks();
        WeakLink<T> prev = null;
        final WeakLink<T> header = this.mWeakPool;
        WeakLink<T> next;
        for (WeakLink<T> link = header; link != null; link = next) {
            // next is read before the link is detached so that traversal continues past it.
            next = link.next;
            if (link.get() == value) {
                if (prev == null) {
                    this.mWeakPool = next;
                } else {
                    prev.next = next;
                }
                link.next = null;
            } else {
                prev = link;
            }
        }
    }

    @Override
    public Iterator<T> iterator() {
        expungeStaleLinks();
        return new WeakPoolIterator();
    }

    // unlinks the entries whose referents have been collected
    private void expungeStaleLinks() {
        while (true) {
            // The unchecked cast holds because only WeakLink instances are registered with this
            // queue.
            final WeakLink<T> reference = (WeakLink<T>) this.mReferenceQueue.poll();
            if (reference == null) {
                return;
            }
            WeakLink<T> prev = null;
            final WeakLink<T> header = this.mWeakPool;
            WeakLink<T> next;
            for (WeakLink<T> link = header; link != null; link = next) {
                if (link == reference) {
                    if (prev == null) {
                        this.mWeakPool = link.next;
                    } else {
                        prev.next = link.next;
                    }
                    link.next = null;
                    break;
                }
                next = link.next;
                prev = link;
            }
        }
    }

    private static final class WeakLink<T> extends WeakReference<T> {

        WeakLink<T> next;

        WeakLink(T referent, ReferenceQueue<T> q) {
            super(referent, q);
        }
    }

    /**
     * Reads the head once at creation, so links added afterwards are not seen. remove unlinks the
     * link last returned by next, and a second remove without another next does nothing.
     */
    private class WeakPoolIterator implements Iterator<T> {

        private WeakLink<T> header;
        private WeakLink<T> current;
        private WeakLink<T> previous;

        WeakPoolIterator() {
            this.header = (WeakLink<T>) WeakPool.this.mWeakPool;
        }

        @Override
        public boolean hasNext() {
            return this.header != null;
        }

        @Override
        public T next() {
            final WeakLink<T> header = this.header;
            if (this.current != null) {
                this.previous = this.current;
            }
            this.current = header;
            this.header = header.next;
            return header.get();
        }

        @Override
        public void remove() {
            if (this.current == null) {
                return;
            }
            final WeakLink<T> next = this.header;
            if (this.previous == null) {
                WeakPool.this.mWeakPool = next;
            } else {
                this.previous.next = next;
            }
            this.current.next = null;
            this.current = null;
        }
    }
}
