/*
 * Wraps an ArrayList in a list type that for-each loops can iterate, and exposes the backing list
 * publicly as items. Index-based methods pass straight to ArrayList and throw on out-of-range
 * indexes, while last and removeLast return null on an empty list.
 */
package com.beltatra.presto.util;

import java.util.ArrayList;
import java.util.Iterator;

public class ObjectList<E> implements Iterable<E>
{
    public final ArrayList<E> items;

    public ObjectList()
    {
        items = new ArrayList<E>();
    }

    public ObjectList(int capacity)
    {
        items = new ArrayList<E>(capacity);
    }

    /**
     * Copies only element references; a null source gives an empty list.
     */
    public ObjectList(ObjectList<E> copy)
    {
        if (copy != null)
        {
            items = new ArrayList<E>(copy.size());
            items.addAll(copy.items);
        }
        else
            items = new ArrayList<E>();
    }

    public void addAll(ObjectList<E> list)
    {
        items.addAll(list.items);
    }

    public void insert(E e, int index)
    {
        items.add(index, e);
    }

    public void add(E e)
    {
        items.add(e);
    }

    public E last()
    {
        int i = items.size() - 1;
        return i >= 0 ? items.get(i) : null;
    }

    public void clear()
    {
        items.clear();
    }

    public boolean contains(E object)
    {
        return items.contains(object);
    }

    public E removeAt(int index)
    {
        return items.remove(index);
    }

    /**
     * Drops elements from the end until at most size remain; a size at or above the current length
     * changes nothing.
     */
    public void truncate(int size)
    {
        while(this.size() > size)
            this.removeLast();
    }

    public E get(int index)
    {
        return items.get(index);
    }

    public int indexOf(E e)
    {
        return items.indexOf(e);
    }

    public boolean isEmpty()
    {
        return items.isEmpty();
    }

    @Override
    public Iterator<E> iterator()
    {
        return items.iterator();
    }

    /**
     * Takes an element, not an index, so with E as Integer this removes by value, unlike removeAt.
     */
    public boolean remove(E object)
    {
        return items.remove(object);
    }

    public E removeLast()
    {
        int i = items.size() - 1;
        return i >= 0 ? items.remove(i) : null;
    }

    public int size()
    {
        return items.size();
    }
}
