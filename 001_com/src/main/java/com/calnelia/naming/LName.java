package com.calnelia.naming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingException;

/**
 * A Name held as an ordered list of string components, with a context used to resolve and compose
 * them.
 */
public class LName implements Name {
	protected Context context;
	private ArrayList items = new ArrayList();
	
	/**
	 * Just creates a name around the context.
	 */
	public LName (Context ctx)
	{
		context = ctx;
	}
	
	/**
	 * Creates a name with a single item. If item is not null, then 
	 * it adds the item to the name.
	 */
	public LName (Context ctx, String item)
	{
		context = ctx;
		if (item != null) items.add(item);
	}
	
	/**
	 * Creates a name with two items. If either item is not null, then 
	 * it adds the item to the name.
	 */
	public LName (Context ctx, String item1, String item2)
	{
		context = ctx;
		if (item1 != null) items.add(item1);
		if (item2 != null) items.add(item2);
	}
	
	// Object.
	public Object clone()
	{
		// The new name gets its own list but shares the same context and component strings.
		LName n = new LName(context);
		for (int i = 0; i < items.size(); i++) {
			n.items.add(items.get(i));
		}
		return n;
	}
	
	// Name.
	/**
	 * @return the number of things in the name.
	 */
	public int size() { return items.size(); }
	/**
	 * @return true if there are no things in the name.
	 */
	public boolean isEmpty() { return items.size() == 0; }
	/**
	 * @return an enumeration of the things in the name.
	 */
	public Enumeration getAll() { return Collections.enumeration(items); }
	/**
	 * Get the item at a certain position.
	 * @param pos the position of the item.
	 * @return the item at the position.
	 */
	public String get(int pos) { return (pos < items.size()) ? (String)items.get(pos) : null; }
	
	/**
	 * Get a prefix for the name.
	 * @param pos specifies the end position of the prefix.
	 * @return a name containing all the things from 0 to pos-1.
	 */
	public Name getPrefix(int pos)
	{
		LName name = new LName(context);
		// A pos past the size throws from the list, and pos 0 gives an empty name.
		for (int i = 0; i < pos; i++) {
			name.items.add(items.get(i));
		}
		return name;
	}
	/**
	 * Get a suffix for the name.
	 * @param posn specifies the beginning position of the suffix.
	 * @return a name containing all the things from posn to this.size()-1.
	 */
	public Name getSuffix(int posn)
	{
		// Walks the first posn components down through the context, entering each one that looks
		// up to a Context. It stops at the first that fails or is not a context, and lookup errors
		// are ignored, so the suffix keeps the deepest context reached.
		Context ctx = context;
		for (int i = 0; i < posn; i++) {
			String part = (String)items.get(i);
			try {
				Object obj = ctx.lookup(part);
				if (obj instanceof Context) {
					ctx = (Context)obj;
					continue;
				}
			} catch (NamingException e) {
			}
			break;
		}
		// For example, with [a, b, c] and posn 1, the result is [b, c], bound to a's context if a
		// resolves to one and to this context otherwise.
		LName name = new LName(ctx);
		for (int i = posn; i < items.size(); i++) {
			String part = (String)items.get(i);
			name.items.add(items.get(i));
		}
		return name;
	}
	/**
	 * @param n the name to compare to.
	 * @return true if n is a prefix of this name.
	 */
	public boolean startsWith(Name n)
	{
		if (n == null) return false;
		if (size() < n.size()) return false;
		for (int i = 0; i < n.size(); i++) {
			System.out.println(i + ": " + get(i) + " " + n.get(i));
			if (!get(i).equals(n.get(i))) return false;
		}
		return true;
	}
	/**
	 * @param n the name to compare to.
	 * @return true if n is a suffix of this name.
	 */
	public boolean endsWith(Name n)
	{
		if (n == null) return false;
		int len = n.size();
		if (size() < len) return false;
		// For example, a size of 5 against n of size 2 gives offs 3, so items 3 and 4 are compared
		// with n's items 0 and 1.
		int offs = size() - len;
		for (int i = 0; i < n.size(); i++) {
			if (!get(i+offs).equals(n.get(i))) return false;
		}
		return true;
	}
	/**
	 * @param n the name to concatenate.
	 * @return this + n
	 */
	public Name addAll(Name n) throws InvalidNameException
	{
		// This changes the name in place and returns this, not a copy.
		for (int i = 0; i < n.size(); i++) {
			items.add(n.get(i));
		}
		return this;
	}
	/**
	 * @param pos the position where n is inserted.
	 * @param n the name to concatenate.
	 * @return pre(this) + ins(n) + post(this)
	 */
	public Name addAll(int pos, Name n) throws InvalidNameException
	{
		for (int i = 0; i < n.size(); i++) {
			// Adding i keeps n's order, so inserting [x, y] at 1 into [a, b] gives [a, x, y, b].
			items.add(pos + i, n.get(i));
		}
		return this;
	}
	/**
	 * @param c the component to append to this name.
	 * @return this + c
	 */
	public Name add(String c) throws InvalidNameException
	{
		items.add(c);
		return this;
	}
	/**
	 * @param pos the position where c is inserted.
	 * @param c the component to insert into this name at the position.
	 * @return this name.
	 */
	public Name add(int pos, String c) throws InvalidNameException
	{
		items.add(pos, c);
		return this;
	}
	/**
	 * Removes the item at the position.
	 * @param posn
	 * @return the removed item.
	 */
	public Object remove(int posn) throws InvalidNameException
	{
		return items.remove(posn);
	}
	
	/**
	 * @return hash code which includes the hash code from components.
	 */
	public int hashCode()
	{
		// Components are folded from last to first, and overflow just wraps. An empty name hashes
		// to 337; one component c gives 22080577 + c.hashCode().
		int hash = 337;
		for (int i = size() - 1; i >= 0; i--) {
			hash = (65521 * hash) + get(i).hashCode();
		}
		return hash;
	}
	/**
	 * @return true if the other name contains equal results to this name.
	 */
	public boolean equals(Object obj)
	{
		// Any Name counts, and only the components are compared, never the context.
		if ( !(obj instanceof Name) ) return false;
		Name other = (Name)obj;
		if (size() != other.size()) return false;
		for (int i = size() - 1; i >= 0; i--) {
			if (!get(i).equals(other.get(i))) return false;
		}
		return true;
	}
	/**
	 * @param obj the other name of unknown type.
	 * @return the difference comparison based on comparing each component.
	 */
	public int compareTo(Object obj)
	{
		if ( !(obj instanceof Name) ) return -1;
		Name other = (Name)obj;
		for (int i = 0; i < size(); i++) {
			if (i >= other.size()) return 1;
			int comp = get(i).compareTo(other.get(i));
			if (comp != 0) return comp;
		}
		// When every component of this name matches, a shorter this sorts first: [a] against [a,
		// b] gives -1.
		return (size() != other.size()) ? -1 : 0;
	}
	
	public String toString()
	{
		String name = null;
		for (int i = 0; i < size(); i++) {
			String item = get(i);
			if (name != null) {
				try {
					// The context's composeName picks the separator. If it fails, "/" joins the
					// parts instead.
					name = context.composeName(item, name);
				} catch (javax.naming.NamingException e) {
					name = name + "/" + item;
				}
			} else name = item;
		}
		return (name != null) ? name : "";
	}
}
