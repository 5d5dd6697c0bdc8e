/*
 * Makes Android's SparseArray serializable, since its state is not written by default
 * serialization. writeObject stores an Object[] of {Integer key, value} pairs, and readObject
 * rebuilds the map from them, so each value must itself be serializable.
 */
package com.elrorio.smarthome.entity;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MySparseArray<E> extends SparseArray<E> implements Serializable 
{
	private static final long serialVersionUID = 824056059663678000L;

	public MySparseArray(int i)
	{
		super(i);
	}
	
	public MySparseArray() {}

	//按 {key, value} 对写出
	private void writeObject(ObjectOutputStream out) throws IOException 
	{
		Object[] objs = new Object[size()];
		for (int i = objs.length - 1; i >= 0; --i) 
		{
			objs[i] = new Object[] { keyAt(i), valueAt(i) };
		}
		out.writeObject(objs);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException 
	{
		Object[] objs = (Object[]) in.readObject();
		for (int i = objs.length - 1; i >= 0; --i) 
		{
			Object[] tmp = (Object[]) objs[i];
			// Pairs are read back in reverse, so keys arrive in descending order; append then
			// falls back to a put, which keeps the keys sorted.
			append((Integer) tmp[0], (E) tmp[1]);
		}
	}

}
