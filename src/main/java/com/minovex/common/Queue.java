/*
 * Declares queue operations on top of Collection, with the same method names as java.util.Queue.
 */
package com.minovex.common;

import java.util.Collection;

/**
 * 队列接口
 * 
 * @param <E>
 */
public interface Queue<E> extends Collection<E> {

	boolean add(E e);

	E peek();

	E poll();

	boolean offer(E e);

	E remove();

	E element();
}
