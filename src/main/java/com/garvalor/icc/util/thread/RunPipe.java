/*
 * Bounded FIFO queue shared by producer and consumer threads, guarded by the monitor of the
 * internal LinkedList. push waits while the list holds maxSize elements and pop waits while it is
 * empty. Each successful change calls notifyAll so waiters on the other side re-check. Waiting
 * happens in 100 ms steps counted against the timeout, so the limit counts loop passes rather than
 * measured elapsed time.
 */
package com.garvalor.icc.util.thread;

import com.garvalor.icc.util.L;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/** 本地线程队列 (供生产者/多消费) (简) */
public class RunPipe<E> implements Serializable {

    public static final long serialVersionUID = 234234L;
    private LinkedList<E> cache = new LinkedList<E>();
    /**
     * push never grows the list past this bound. With a value of 0 or less, push never succeeds.
     */
    private int maxSize = 10;

    /** 创建队列 : 默认容量 32 */
    public RunPipe() {
        this(32);
    }
    /** 创建队列 : 用 maxSize 作为队列容量 */
    public RunPipe(int maxSize) {
        this.maxSize = maxSize;
    }

    /** 向当前队列推入一个元素 (默认为阻塞对外特性,如果要继续操作需要考虑連動阻塞) */
    public boolean tryPush(E x) {
        // A timeout of 1 gives a single loop pass: if the list is full it waits at most one 100 ms
        // step, then returns false if it is still full.
        return push(x, 1);
    }
    /** 向当前队列推入一个元素 (默认为阻塞对外特性,如果要继续操作需要考虑連動阻塞) */
    public boolean push(E x) {
        return push(x, Integer.MAX_VALUE);
    }
    /** 向当前队列推入一组元素 (如果队列满,将自动阻塞) */
    public void pushAll(E... x) {
        if (x != null && x.length != 0) {
            for (E e : x) {
                this.push(e);
            }
        }
    }
    /** 向当前队列推入一个元素，超时后返回 (默认为阻塞对外特性,如果要继续操作需要考虑連動阻塞) */
    public boolean push(E x, long timeout) {
        boolean pushed = false;
        synchronized(cache) {
            int step = 100;
            // i grows by step on each pass, even when a notify ends the wait early, so a timeout
            // of 1000 allows at most 10 passes. A timeout of 0 or less skips the loop and returns
            // false.
            for(int i=0; i<timeout; i+=step) {
                if(cache.size() >= maxSize && timeout > 0) {
                    try {
                        cache.wait(step);
                    } catch (InterruptedException e) {
                        L.error(e);
                    }
                }
                if(cache.size() < maxSize) {
                    cache.addLast(x);
                    cache.notifyAll();
                    pushed = true;
                    break;
                }
            }
        }
        return pushed;
    }

    /** 获取上一次检测到的缓存容量大小 */
    public int size() {
        // Read without the lock, so the value can be stale while other threads push or pop.
        return cache.size();
    }
    /** 清除当前缓存中的数据 */
    public void clear() {
        synchronized(cache) {
            cache.clear();
        }
    }
    /** 从当前队列取出一个元素,如果无数据,直接返回 null (默认为阻塞对外特性,如果要继续操作需要考虑連動阻塞) */
    public E tryPop() {
        // With a timeout of 1 on an empty list, pop waits one 100 ms step (i=0, then i=100 ends
        // the loop) and then returns null.
        return pop(1);
    }
    /* 从当前队列取出一个元素,在timeout将等待 (默认为阻塞对外特性,如果要继续操作需要考虑連動阻塞) */
    public E pop(long timeout) {
        E item = null;
        synchronized(cache) {
            int step = 100;
            // RunCache passes 500, which allows at most five passes of 100 ms each before null is
            // returned.
            for(int i=0; i<timeout; i+=step) {
                if(cache.size() > 0) {
                    item = cache.removeFirst();
                    cache.notifyAll();
                    break;
                }
                try {
                    cache.wait(step);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return item;
    }
    /** 从当前队列取出全部元素，如果无数据,返回空列表 (默认为阻塞对外特性,如果要继续操作需要考虑連動阻塞) */
    public List<E> popAll() {
        List<E> list = new LinkedList<E>();
        while(true) {
            E e = tryPop();
            if(e != null) {
                list.add(e);
            } else {
                return list;
            }
        }
    }

}
