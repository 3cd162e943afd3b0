/*
 * Keeps an ordered, growable list of CRivVarBind objects in the manner of java.util.Vector, and
 * also answers lookups by binding name. Two parallel arrays share every index: elementData holds
 * the bindings and nameAtomData holds each binding's name, read with getRVBName when the binding
 * is stored. Every method that adds, moves or clears a slot changes both arrays together, so name
 * searches can scan nameAtomData without calling into the bindings. Public methods lock the list's
 * own monitor, and the private capacity helper runs only from inside them. Name lookups return the
 * first match in index order, so the earliest of several bindings with the same name wins.
 */
package com.sysavia.riv_web.vertigo;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/*
 This class implements an array of CRivVarBind objects that can grow or 
 shrink as needed.  This implementation will mimic the behavior of a 
 java.util.Vector.
*/
public class CRivVarBindList implements Cloneable, Serializable
{
  // Data object references
  protected  CRivVarBind[]                         elementData;
  /**
   * Name cache parallel to elementData: nameAtomData[i] is the name of elementData[i] as it was
   * when that slot was last written, and both arrays always have the same length.
   */
  protected  CRivAtom[]                            nameAtomData;
  /**
   * Number of live slots, counted from index 0. The removal methods null every slot from here to
   * the end of the arrays.
   */
  protected  int                                   elementCount;
  /**
   * A value above zero grows capacity by that fixed step. Zero or a negative value doubles it
   * instead.
   */
  protected  int                                   capacityIncrement;

  // Private attributes
  private static final long serialVersionUID = -2767605614048989439L;

  /**
   * Constructs a CRivVarBindList using the specified size and capacity
   * increment.
   *
   * @param initialCapacity Initial size of the varbind list.
   * @param capacityIncrement The amount by which the capacity of the varbind list is
   * increased whenever a new element is added and the current number of
   * elements is larger than the size of the list.
   * @exception Throws IllegalArgumentException if the initialCapacity parameter
   * passed is negative.
   */
  public CRivVarBindList(int initialCapacity, int capacityIncrement)
  {
    // The two arrays are created at the same length here, which starts the rule that they always
    // match in size.
    super();
    // Zero is allowed and gives an empty list with no room. The first add then grows it to 1,
    // because doubling 0 still gives 0.
    if (initialCapacity < 0)
      throw new IllegalArgumentException("Illegal Capacity: "+
                                         initialCapacity);
    // New arrays start full of nulls, so slots past elementCount are null from the start.
    this.elementData = new CRivVarBind[initialCapacity];
    this.nameAtomData = new CRivAtom[initialCapacity];
    // A negative increment is not rejected. The growth helper treats it like zero and doubles.
    this.capacityIncrement = capacityIncrement;
  }


  /**
   * Constructs an empty CRivVarBindList with the specified size.
   * Growth of the varbind list is determined by doubling its size
   * if the list is full each time a new element is added.
   *
   * @param initialCapacity Initial size of the varbind list.
   */
  public CRivVarBindList(int initialCapacity)
  {
    // An increment of 0 selects doubling growth in rvblEnsureCapacityHelper.
    this(initialCapacity, 0);
  }


  /**
   * Default constructor.  Actually creates a CRivVarBindList with
   * an initial capacity of 10 and capacity increment of 0, but
   * grows automatically when this capacity is reached.
   */
  public CRivVarBindList()
  {
    // Gives capacity 10 with doubling, so it grows 10, 20, 40 as elements are added.
    this(10);
  }


  /**
   * Copies the elements of this CRivVarBindList into the specified array.
   *
   * @param anArray Array to receive the elements of this list.
   */
  public synchronized void rvblCopyInto(CRivVarBind[] anArray)
  {
    // Only the bindings are copied, not the names. anArray must hold at least elementCount
    // entries, or System.arraycopy throws IndexOutOfBoundsException.
    System.arraycopy(elementData, 0, anArray, 0, elementCount);
    return;
  }


  /**
   * Trims the capacity of this CRivVarBindList to be the list's
   * current size.  An application can use this operation to
   * minimize the storage of a varbind list.
   */
  public synchronized void rvblTrimToSize()
  {
    int oldCapacity = elementData.length;
    // If the list is already exactly full, nothing is reallocated.
    if (elementCount < oldCapacity)
    {
      CRivVarBind[] oldData = elementData;
      CRivAtom[] oldAtoms = nameAtomData;
      // Both arrays shrink to the same length to keep the parallel layout. For example, capacity
      // 20 with 3 elements becomes capacity 3.
      elementData = new CRivVarBind[elementCount];
      nameAtomData = new CRivAtom[elementCount];

      System.arraycopy(oldData, 0, elementData, 0, elementCount);
      System.arraycopy(oldAtoms, 0, nameAtomData, 0, elementCount);
    }
    return;
  }


  /**
   * Increases the capacity of this CRivVarBindList, if necessary, to 
   * ensure that this list can contain at least 
   * the number of elements specified by the minimum 
   * capacity argument.
   *
   * @param minCapacity The desired minimum capacity.
   * @see CRivVarBindList
   */
  public synchronized void rvblEnsureCapacity(int minCapacity)
  {
    // Public locked entry point. Internal callers use the helper directly because they already
    // hold the lock.
    rvblEnsureCapacityHelper(minCapacity);
    return;
  }


  /**
   * Grows both arrays when minCapacity exceeds the current length and never shrinks them. It takes
   * no lock of its own and relies on the calling method being synchronized on this list.
   */
  private void rvblEnsureCapacityHelper(int minCapacity)
  {
    int oldCapacity = elementData.length;
    if (minCapacity > oldCapacity)
    {
      CRivVarBind[] oldData = elementData;
      CRivAtom[] oldAtoms = nameAtomData;
      // For example, capacity 10 grows to 15 with increment 5, or to 20 with increment 0.
      int newCapacity = (capacityIncrement > 0) ?
                        (oldCapacity + capacityIncrement) : (oldCapacity * 2);
      // A bulk request can need more than one step of growth. With capacity 10, increment 0 and
      // minCapacity 35, doubling gives only 20, so 35 is used.
      if (newCapacity < minCapacity)
        newCapacity = minCapacity;
      elementData = new CRivVarBind[newCapacity];
      nameAtomData = new CRivAtom[newCapacity];
      // Only the live prefix is copied, and the slots past it stay null in the new arrays.
      System.arraycopy(oldData, 0, elementData, 0, elementCount);
      System.arraycopy(oldAtoms, 0, nameAtomData, 0, elementCount);
    }
    return;
  }


  /**
   * Sets the size of this CRivVarBindList.  If the new size is greater
   * than the current size, null entries are added to the end of the list.
   * If the new size is less than the current size, all elements at an
   * index greater than the new size are discarded.
   *
   * @param newSize The new size of this varbind list.
   */
  public synchronized void setRVBLSize(int newSize)
  {
    // When shrinking, the dropped slots are nulled in both arrays. When newSize equals
    // elementCount, the loop does not run and the size is unchanged.
    if (newSize <= elementCount)
    {
      for (int i = newSize; i < elementCount; i++)
      {
        elementData[i] = null;
        nameAtomData[i] = null;
      }
    }
    else
    {
      // When growing, the new slots between the old and new size are already null, so the list
      // gains null bindings with null names.
      rvblEnsureCapacityHelper(newSize);
    }
    elementCount = newSize;
    return;
  }


  /**
   * Returns the current capacity of this CRivVarBindList.
   *
   * @return Current capacity of the varbind list.
   */
  public int getRVBLCapacity()
  {
    // This is the array length, not the number of elements, and is always at least getRVBLSize().
    return (elementData.length);
  }


  /**
   * Returns the number of components in this CRivVarBindList.
   *
   * @return Current size of the varbind list.
   */
  public int getRVBLSize()
  {
    // Read without taking the lock.
    return (elementCount);
  }


  /**
   * Tests if this CRivVarBindList has no components.
   *
   * @return True if and only if this VarBindList has no components, that
   * is, its size is zero.
   */
  public boolean isRVBLEmpty()
  {
    // Read without taking the lock.
    return (elementCount == 0);
  }


  /**
   * Returns an enumeration of the components of the CRivVarBindList.
   *
   * @return Enumeration is returned for this varbind list.
   */
  public Enumeration getRVBLElements()
  {
    // The enumeration holds only a cursor and reads the live list on each call, so it sees
    // elements added or removed after it was created.
    return(new Enumeration()
           {
             // The next index to return. It starts at 0 and only moves forward.
             int count = 0;
             public boolean hasMoreElements()
             {
               // Checked without the lock, so the list can change before nextElement runs.
               return (count < CRivVarBindList.this.elementCount);
             }
             public Object nextElement()
             {
               // Rechecks the cursor under the list's lock, because the list may have shrunk since
               // hasMoreElements returned true.
               synchronized (CRivVarBindList.this)
               {
                 if (count < CRivVarBindList.this.elementCount)
                   return (CRivVarBindList.this.elementData[count++]);
               }
               // Reached when the cursor is at or past the current size.
               throw new NoSuchElementException("CRivVarBindList Enumeration");
             }
           }
    );
  }


  /**
   * Tests if the specified object is a component in
   * this CRivVarBindList.
   *
   * @param elem A VarBind whoes membership in this varbind list
   * is tested.
   * @return True if and only if the specified object is the
   * same as a component in this VarBindList, as determined by
   * the equals method; false otherwise.
   */
  public boolean rvblContains(CRivVarBind elem)
  {
    // Delegates to the forward search from index 0, so a match is decided by equals.
    return (getRVBLIndexOf(elem, 0) >= 0);
  }


  /**
   * Searches for the first occurrence of the given CRivVarBind, testing
   * for equality using the equals method. This is equivalent to
   * getRVBLIndexOf(elem, 0).
   *
   * @param elem VarBind contained in this list whoes position is desired.
   * @return Index of the first occurrence of the argument in this list, 
   * that is,  the smallest value k such that equals(elem, elementData[k]) 
   * is true. Returns -1 if the object is not found.
   */
  public int getRVBLIndexOf(CRivVarBind elem)
  {
    // Starts at index 0, so it finds the lowest matching position.
    return (getRVBLIndexOf(elem, 0));
  }


  /**
   * Searches for the first occurrence of the given CRivVarBind,
   * beginning the search at index, and testing for equality
   * using the equals method.
   *
   * @param elem VarBind contained in this list whoes position is desired.
   * @param index Index at which to start the search.
   * @return Index of the first occurrence of the argument in this
   * varbind list at position index or later in the list; that
   * is, returns the smallest value k such that equals(elem,
   * elementData[k]) is true and k >= index . Returns -1 if the
   * object is not found.
   */
  public synchronized int getRVBLIndexOf(CRivVarBind elem, int index)
  {
    // A null target matches slots that hold null, comparing by identity. Such slots appear after
    // setRVBLSize grows the list.
    if (elem == null)
    {
      // The search is bounded by elementCount. A start index at or above it finds nothing and
      // returns -1.
      for (int i = index; i < elementCount; i++)
      {
        if (elementData[i] == null)
          return (i);
      }
    }
    else
    {
      for (int i = index; i < elementCount; i++)
      {
        // The target's equals method is called with each stored binding as the argument.
        if (elem.equals(elementData[i]))
          return (i);
      }
    }
    return (-1);
  }


  /**
   * Returns the index of the last occurrence of the specified object in
   * this CRivVarBindList. 
   * The search for the object begins at index (size - 1), and proceeds
   * toward index 0. This is equivalent to getRVBLLastIndexOf(elem, size - 1);
   *
   * @param elem VarBind contained in this list whoes position is desired.
   * @return the index of the last occurrence of the specified object,
   * as determined by its equals method, or -1 if the object is not found.
   */
  public int getRVBLLastIndexOf(CRivVarBind elem)
  {
    // On an empty list the start index is -1, the loop does not run, and -1 is returned.
    return (getRVBLLastIndexOf(elem, elementCount - 1));
  }


  /**
   * Returns the index of the last occurrence of the specified object
   * in this CRivVarBindList. The search for the object begins at
   * index, and proceeds towards index 0, testing the elements using
   * the equals method.
   * 
   * @param elem VarBind contained in this list whoes position is desired.
   * @param index Index at which to start the backward search.
   * @return The index of the last occurrence of the specified object
   * in this vector at position less than or equal to index in the
   * varbind list; that is, the highest value k such that equals(elem, 
   * elementData[k]) is true and k <= index. Returns -1 if the object
   * is not found.
   */
  public synchronized int getRVBLLastIndexOf(CRivVarBind elem, int index)
  {
    // Same matching rules as the forward search, but scanning from index down to 0, so the highest
    // match wins.
    if (elem == null)
    {
      for (int i = index; i >= 0; i--)
      {
        if (elementData[i] == null)
          return (i);
      }
    }
    else
    {
      for (int i = index; i >= 0; i--)
      {
        if (elem.equals(elementData[i]))
          return (i);
      }
    }
    return (-1);
  }


  /**
   * Returns the component of this CRivVarBindList at the specified index.
   *
   * @param  index An index into this VarBindList of the element to return.
   * @return Object located at the specified index.
   * @exception ArrayIndexOutOfBoundsException if an element
   * at the specified index does not exist in the list.
   */
  public synchronized CRivVarBind getRVBLElementAt(int index)
  {
    // The upper bound is checked here. A negative index is left to the array access below.
    if (index >= elementCount)
    {
      throw new ArrayIndexOutOfBoundsException(index + " >= " +
                                               elementCount);
    }
    // An array access with a negative index throws. The catch rethrows it with a message that
    // states the index was below zero.
    try
    {
      return (elementData[index]);
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      throw new ArrayIndexOutOfBoundsException(index + " < 0");
    }
  }


  /**
   * Returns the first component (the item at index 0) of this CRivVarBindList.
   *
   * @return Object at the first element of this VarBindList.
   * @exception NoSuchElementException if this varbind list has no components.
   */
  public synchronized CRivVarBind getRVBLFirstElement()
  {
    // Unlike the index accessors, an empty list throws NoSuchElementException rather than an array
    // index exception.
    if (elementCount == 0)
      throw new NoSuchElementException();
    else
      return (elementData[0]);
  }


  /**
   * Returns the last component of the VarBindList.
   *
   * @return Object at the last element of this VarBindList.
   * @exception NoSuchElementException if this varbind list is empty.
   */
  public synchronized CRivVarBind getRVBLLastElement()
  {
    // The last element is at elementCount - 1. For example, a list of size 3 returns
    // elementData[2].
    if (elementCount == 0)
      throw new NoSuchElementException();
    else
      return (elementData[elementCount - 1]);
  }


  /**
   * Sets the component at the specified index of this CRivVarBindList 
   * to be the specified object. The previous component at that position 
   * is discarded. The index must be a value greater than or equal to 0
   * and less than the current size of the varbind list.
   *
   * @param  vb VarBind to set.
   * @param  index Index to use for the VarBind.
   * @exception ArrayIndexOutOfBoundsException if an element
   * at the specified index does not exist in the list.
   */
  public synchronized void setRVBLElementAt(CRivVarBind vb, int index)
  {
    // Only existing slots can be replaced. Use an insert or add method to extend the list.
    if (index >= elementCount)
    {
      throw new ArrayIndexOutOfBoundsException(index + " >= " +
                                               elementCount);
    }
    elementData[index] = vb;
    // The name cache is refreshed from the new binding so that name lookups find it. This requires
    // vb to be non-null.
    nameAtomData[index] = vb.getRVBName();
    return;
  }


  /**
   * Deletes the component at the specified index. Each
   * component in this varbind list with an index greater or equal to
   * the specified index is shifted downward to have an index one
   * smaller than the value it had previously. The size of this
   * varbind list is decreased by 1.
   *
   * @param  index Index of the VarBind to be removed.
   * @exception ArrayIndexOutOfBoundsException if an element
   * at the specified index does not exist in the list.
   */
  public synchronized void rvblRemoveElementAt(int index)
  {
    if (index >= elementCount)
    {
      throw new ArrayIndexOutOfBoundsException(index + " >= " +
                                               elementCount);
    }
    else if (index < 0)
    {
      throw new ArrayIndexOutOfBoundsException(index);
    }

    // j is the number of elements after index. For example, size 5 and index 1 give j = 3, and
    // slots 2 to 4 move down to 1 to 3.
    int j = elementCount - index - 1;
    // Removing the last element moves nothing.
    if (j > 0)
    {
      System.arraycopy(elementData, index + 1, elementData, index, j);
      System.arraycopy(nameAtomData, index + 1, nameAtomData, index, j);
    }
    elementCount--;
    // The freed last slot in both arrays is nulled, which keeps slots past elementCount null.
    elementData[elementCount] = null; /* to let gc do its work */
    nameAtomData[elementCount] = null; /* to let gc do its work */
    return;
  }


  /**
   * Inserts the specified object as a component in this CRivVarBindList at
   * the specified index. Each component in this varbind list with
   * an index greater or equal to the specified index is shifted
   * upward to have an index one greater than the value it had previously.
   *
   * @param vb The VarBind component to insert.
   * @param index Where to insert the component.
   * @exception ArrayIndexOutOfBoundsException if an element
   * at the specified index does not exist in the list.
   */
  public synchronized void rvblInsertElementAt(CRivVarBind vb, int index)
  {
    // index may equal elementCount, which appends at the end.
    if (index >= elementCount + 1)
    {
      throw new ArrayIndexOutOfBoundsException(index + " > " +
                                               elementCount);
    }
    // Capacity is made sufficient before shifting, because the shift writes one slot past the
    // current end.
    rvblEnsureCapacityHelper(elementCount + 1);
    // Moves elements from index onward up by one, so slot index is free. System.arraycopy handles
    // the overlapping ranges correctly.
    System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
    elementData[index] = vb;
    // The same shift is applied to the name cache, so the two arrays stay aligned.
    System.arraycopy(nameAtomData, index, nameAtomData, index + 1, elementCount - index);
    // vb must be non-null because its name is read for the cache.
    nameAtomData[index] = vb.getRVBName();
    elementCount++;
    return;
  }


  /**
   * Adds the specified component to the end of this varbind list,
   * increasing its size by one. The capacity of this varbind list is 
   * increased if its size becomes greater than its capacity.
   *
   * @param vb The VarBind component to insert.
   */
  public synchronized void rvblAddElement(CRivVarBind vb)
  {
    // Appends at elementCount after any growth. The name is read from vb, so vb must be non-null.
    rvblEnsureCapacityHelper(elementCount + 1);
    elementData[elementCount] = vb;
    // The post-increment publishes the new size only after both slots are written.
    nameAtomData[elementCount++] = vb.getRVBName();
    return;
  }


  /**
   * Insert a new varbind into the list.
   *
   * @param name Name of the varbind.
   * @param value Value of the varbind.
   * @return The inserted varbind is returned.
   */
  public CRivVarBind rvblPut(CRivAtom name, CRivAtom value)
  {
    // Always appends a new binding, even if one with this name already exists. Later name lookups
    // keep returning the earlier one.
    CRivVarBind newVb = new CRivVarBind(name, value);
    rvblAddElement(newVb);
    return (newVb);
  }


  /**
   * Update the value of the varbind in the list with 
   * the specified name.
   *
   * @param name Name of the varbind to update.
   * @param value New value for the varbind.
   * @return The updated varbind is returned.
   */
  public synchronized CRivVarBind setRVBLValueOf(CRivAtom name, CRivAtom value)
  {
    // Finds the first binding with this name, matching through the cached name atoms.
    CRivVarBind vb = getRVBLVarBind(name);

    // If no binding has the name, nothing is added and null is returned.
    if (vb != null)
    {
      // Only the value changes. The name is left alone, so the cached name atom stays correct.
      vb.setRVBValue(value);
    }
    return (vb);
  }


  /**
   * Removes the first (lowest-indexed) occurrence of the argument
   * from this CRivVarBindList. If the object is found in this vector, each
   * component in the vector with an index greater or equal to the
   * object's index is shifted downward to have an index one smaller
   * than the value it had previously.
   *
   * @param vb  The VarBind component to remove.
   * @return True if the argument was a component of this CRivVarBindList;
   * false otherwise.
   */
  public synchronized boolean rvblRemoveElement(CRivVarBind vb)
  {
    // The search matches by equals. The lock on this list is re-entered by the nested synchronized
    // calls, because Java monitors are re-entrant.
    int i = getRVBLIndexOf(vb);
    if (i >= 0)
    {
      // Only the first, lowest-indexed match is removed.
      rvblRemoveElementAt(i);
      return (true);
    }
    return (false);
  }


  /**
   * Removes all components from this CRivVarBindList and sets its
   * size to zero.
   */
  public synchronized void rvblRemoveAllElements()
  {
    // Nulls every live slot in both arrays but keeps the current capacity. Use rvblTrimToSize to
    // release the storage.
    for (int i = 0; i < elementCount; i++)
    {
      elementData[i] = null;
      nameAtomData[i] = null;
    }
    // Reset last, after all slots are cleared.
    elementCount = 0;
    return;
  }


  /**
   * Returns a clone of this CRivVarBindList.  The copy will contain
   * a reference to a clone of the internal data array, not a reference
   * to the original internal data array of this CRivVarBindList instance.
   *
   * @return a clone of this CRivVarBindList.
   */
  public synchronized Object clone()
  {
    try
    { 
      // super.clone copies the fields, including capacityIncrement and elementCount, but would
      // share the arrays. Both arrays are replaced below.
      CRivVarBindList vbList = (CRivVarBindList) super.clone();
      // The clone's capacity equals its size. The CRivVarBind objects themselves are shared
      // between the two lists, not copied.
      vbList.elementData = new CRivVarBind[elementCount];
      System.arraycopy(elementData, 0, vbList.elementData, 0, elementCount);
      vbList.nameAtomData = new CRivAtom[elementCount];
      System.arraycopy(nameAtomData, 0, vbList.nameAtomData, 0, elementCount);
      // The clone has its own arrays, so adding to or removing from one list does not affect the
      // other.
      return vbList;
    }
    catch (CloneNotSupportedException e)
    { 
      // this shouldn't happen, since we are Cloneable
      throw new InternalError();
    }
  }


  /**
   * Returns an array containing all of the elements in this CRivVarBindList
   * in the correct order.  The array returned by this method will be
   * an array of CRivVarBind objects.
   *
   * @return an array containing all of the elements in this CRivVarBindList.
   */
  public synchronized CRivVarBind[] rvblToArray()
  {
    // The result has exactly elementCount slots and holds the same binding references as the list.
    CRivVarBind[] result = new CRivVarBind[elementCount];
    System.arraycopy(elementData, 0, result, 0, elementCount);
    return (result);
  }


  /**
   * Returns an array containing all of the elements in this CRivVarBindList
   * in the correct order.  The runtime type of the returned array
   * is that of the specified array.  If the CRivVarBindList fits in the
   * specified array, it is returned therein.  Otherwise, a new array
   * is allocated with the runtime type of the specified array and
   * the size of this CRivVarBindList.  The array returned by this method
   * will always be an array of CRivVarBind objects since these are
   * the only type of objects stored in the CRivVarBindList.
   *
   * @param array An array to use for filling the varbind list.
   * @return an array containing all of the elements in this CRivVarBindList.
   */
  public synchronized CRivVarBind[] rvblToArray(CRivVarBind[] array)
  {
    // A new array is needed only when the given one is too short. It keeps the given array's
    // runtime component type.
    if(array.length < elementCount)
    {
      array = (CRivVarBind[])Array.newInstance(array.getClass().getComponentType(),
                                               elementCount);
    }
    System.arraycopy(elementData, 0, array, 0, elementCount);
    // If the given array has extra room, the slot right after the copied elements is set to null
    // as an end marker. For example, length 5 with 3 elements nulls index 3 and leaves index 4
    // untouched.
    if(array.length > elementCount)
    {
      array[elementCount] = null;
    }
    return (array);
  }


  // Positional Access Operations

  /**
   * Returns the element at the specified position in this CRivVarBindList.
   *
   * @param index Index of element to return.
   * @return object at the specified index.
   * @exception ArrayIndexOutOfBoundsException if the index is out of
   * range(index < 0 || index >= size()).
   */
  public synchronized CRivVarBind getRVBLVarBind(int index)
  {
    // throw ArrayIndexOutOfBoundsException if out of bounds
    if (index >= elementCount)
      throw new ArrayIndexOutOfBoundsException(index);

    // Same result as getRVBLElementAt, but the exception here carries only the index.
    return (elementData[index]);
  }


  /**
   * Returns the VarBind from the list with the specified name.
   *
   * @param nameAtom Name of the VarBind to get as an Atom.
   * @return The specified VarBind is returned, or null if not found.
   */
  public synchronized CRivVarBind getRVBLVarBind(CRivAtom nameAtom)
  {
    // Matches against the cached names, not against live getRVBName calls. A null name matches
    // slots whose cached name is null.
    if (nameAtom == null)
    {
      for (int i = 0; i < elementCount; i++)
      {
        if (nameAtomData[i] == null)
          return (elementData[i]);
      }
    }
    else
    {
      for (int i = 0; i < elementCount; i++)
      {
        // A slot matches when raLex returns 0. The first matching slot in index order is returned.
        if (nameAtom.raLex(nameAtomData[i]) == 0)
          return (elementData[i]);
      }
    }
    // Returned when no slot has the name. Other methods, such as setRVBLValueOf, rely on this
    // null.
    return (null);
  }


  /**
   * Returns the VarBind from the list with the specified name.
   *
   * @param name Name of the VarBind to get as a String.
   * @return The specified VarBind is returned, or null if not found.
   */
  public synchronized CRivVarBind getRVBLVarBind(String name)
  {
    if (name == null)
    {
      // The typed local makes the call resolve to the CRivAtom overload instead of this String
      // one.
      CRivAtom nullName = null;
      return getRVBLVarBind(nullName);
    }
    else
    {
      // The string is wrapped in a new atom so it can be compared with the cached name atoms.
      CRivAtom nameAtom = new CRivAtom(name);
      return getRVBLVarBind(nameAtom);
    }
  }


  /**
   * Returns the value from the VarBind in the list with 
   * the specified name as an Atom.
   *
   * @param nameAtom Name of the VarBind to get as an Atom.
   * @return The specified value is returned, or null if not found.
   */
  public synchronized CRivAtom getRVBLValue(CRivAtom nameAtom)
  {
    // Uses the same name matching as getRVBLVarBind(CRivAtom), but returns the binding's value
    // instead of the binding.
    if (nameAtom == null)
    {
      for (int i = 0; i < elementCount; i++)
      {
        if (nameAtomData[i] == null)
          return (elementData[i].getRVBValue());
      }
    }
    else
    {
      for (int i = 0; i < elementCount; i++)
      {
        // The first binding with a matching name supplies the value.
        if (nameAtom.raLex(nameAtomData[i]) == 0)
          return (elementData[i].getRVBValue());
      }
    }
    // Returned when no binding matches the name.
    return (null);
  }


  /**
   * Returns the value from the VarBind in the list with
   * the specified name, given as a String.
   *
   * @param name Name of the VarBind to get as a String.
   * @return The specified value is returned, or null if not found.
   */
  public synchronized CRivAtom getRVBLValue(String name)
  {
    if (name == null)
    {
      // The typed local selects the CRivAtom overload.
      CRivAtom nullName = null;
      return getRVBLValue(nullName);
    }
    else
    {
      // The string is wrapped in an atom for comparison, as in getRVBLVarBind(String).
      CRivAtom nameAtom = new CRivAtom(name);
      return getRVBLValue(nameAtom);
    }
  }


  /**
   * Replaces the element at the specified position in this CRivVarBindList
   * with the specified element.
   *
   * @param index Index of element to replace.
   * @param element Element to be stored at the specified position.
   * @return the VarBind being replaced.
   * @exception ArrayIndexOutOfBoundsException if the index is out of range
   * (index < 0 || index >= size()).
   */
  public synchronized CRivVarBind setRVBLVarBindAt(int index, CRivVarBind element)
  {
    // throw ArrayIndexOutOfBoundsException if out of bounds
    if (index >= elementCount)
      throw new ArrayIndexOutOfBoundsException(index);

    // The displaced binding is kept so it can be returned to the caller.
    CRivVarBind oldValue = elementData[index];
    elementData[index] = element;

    // The name cache is refreshed from the new element, which must be non-null.
    nameAtomData[index] = element.getRVBName();

    return (oldValue);
  }


  /**
   * Appends the specified element to the end of this CRivVarBindList.
   *
   * @param vb VarBind element to be appended to this varbind list.
   * @return true (as per the general contract of the Collection.add method).
   */
  public synchronized boolean rvblAdd(CRivVarBind vb)
  {
    // Same append steps as rvblAddElement, but always returns true.
    rvblEnsureCapacityHelper(elementCount + 1);
    elementData[elementCount] = vb;
    nameAtomData[elementCount++] = vb.getRVBName();
    return (true);
  }


  /**
   * Removes the first occurrence of the specified element in this CRivVarBindList.
   * If the CRivVarBindList does not contain the element, it is unchanged.  More
   * formally, removes the element with the lowest index i such that
   * <code>(vb == null ? get(i) == null : vb.equals(get(i)))</code> (if such
   * an element exists).
   *
   * @param  vb Element to be removed from this list, if present.
   * @return <code>true</code> if the CRivVarBindList contained the specified
   * element.
   */
  public boolean rvblRemove(CRivVarBind vb)
  {
    // Delegates to rvblRemoveElement, so matching is by equals and only the first match is
    // removed.
    return (rvblRemoveElement(vb));
  }


  /**
   * Inserts the specified element at the specified position in this
   * CRivVarBindList. Shifts the element currently at that position (if any) and
   * any subsequent elements to the right (adds one to their indices).
   *
   * @param index Index at which the specified element is to be inserted.
   * @param element VarBind element to be inserted.
   * @exception ArrayIndexOutOfBoundsException if the index is out of range
   * (index < 0 || index > size()).
   */
  public void rvblAdd(int index, CRivVarBind element)
  {
    // The argument order is swapped for rvblInsertElementAt, which does the bounds check and the
    // shift.
    rvblInsertElementAt(element, index);
  }


  /**
   * Removes the element at the specified position in this CRivVarBindList.
   * shifts any subsequent elements to the left (subtracts one from their
   * indices).  Returns the element that was removed from the VarBindList.
   *
   * @param index the index of the element to removed.
   * @return element that was removed.
   * @exception ArrayIndexOutOfBoundsException if the index is out of range
   * (index < 0 || index >= size()).
   */
  public synchronized CRivVarBind rvblRemove(int index)
  {
    // throw ArrayIndexOutOfBoundsException if out of bounds
    if (index >= elementCount)
      throw new ArrayIndexOutOfBoundsException(index);

    /* Save the old element */
    CRivVarBind oldValue = elementData[index];

    /* Shift the array over */
    int numMoved = elementCount - index - 1;
    // numMoved is the number of elements after index. For example, size 4 and index 3 give 0, so
    // nothing is copied.
    if (numMoved > 0)
    {
      System.arraycopy(elementData, index+1, elementData, index, numMoved);
      System.arraycopy(nameAtomData, index+1, nameAtomData, index, numMoved);
    }
    // Pre-decrements the size and then nulls the freed slot in both arrays.
    elementData[--elementCount] = null; /* to let GC do its work */
    nameAtomData[elementCount] = null; /* to let GC do its work */

    return (oldValue);
  }


  /**
   * Removes all of the elements from this CRivVarBindList.  The CRivVarBindList will
   * be empty after this call returns (unless it throws an exception).
   */
  public void rvblClear()
  {
    // Capacity is unchanged, as in rvblRemoveAllElements.
    rvblRemoveAllElements();
  }


  /**
   * Returns true if this CRivVarBindList contains all of the elements in the
   * specified CRivVarBindList.
   *
   * @param vbList a CRivVarBindList to be checked for containment in this
   *        list.
   * @return true if this list contains all of the elements of the
   *         specified collection.
   */
  public synchronized boolean rvblContainsAll(CRivVarBindList vbList)
  {
    // Each element of vbList is searched for with equals, and counts are ignored, so {a, a} is
    // contained in {a}. An empty vbList gives true.
    for (int i = 0; i < vbList.getRVBLSize(); i++)
    {
      // Only this list's lock is held here. vbList's getters lock vbList separately for each call.
      if (getRVBLIndexOf(vbList.getRVBLElementAt(i)) < 0)
        return (false);
    }
    return (true);
  }


  /**
   * Appends all of the elements in the specified CRivVarBindList to the end of
   * this list, in the order that they are returned by the
   * specified CRivVarBindList's iterator.  The behavior of this operation is
   * undefined if the specified CRivVarBindList is modified while the
   * operation is in progress.  (This implies that the behavior of this
   * call is undefined if the specified CRivVarBindList is this list, and
   * this list is nonempty.)
   *
   * @param vbList collection whose elements are to be added to this list.
   * @return true if this list changed as a result of the call.
   */
  public synchronized boolean rvblAddAll(CRivVarBindList vbList)
  {
    // Capacity is grown once for the whole batch, not once per element.
    int numNew = vbList.getRVBLSize();
    rvblEnsureCapacityHelper(elementCount + numNew);
    for (int i = 0; i < numNew; i++)
    {
      // The same binding references are stored in both lists. Each binding's name is read again
      // for this list's cache.
      elementData[elementCount] = vbList.getRVBLElementAt(i);
      nameAtomData[elementCount++] = vbList.getRVBLElementAt(i).getRVBName();
    }
    // Reports a change whenever vbList was non-empty.
    return (numNew != 0);
  }


  /**
   * Removes from this list all the elements that are contained in the
   * specified CRivVarBindList.
   *
   * @param vbList CRivVarBindList that defines which elements will be
   *        removed from this list.
   * @return true if this list changed as a result of the call.
   */
  public synchronized boolean rvblRemoveAll(CRivVarBindList vbList)
  {
    // For each element of vbList, at most one matching element is removed, the lowest-indexed one.
    // For example, {a, a, b} minus {a} leaves {a, b}.
    boolean changed = false;
    for (int i = 0; i < vbList.getRVBLSize(); i++)
    {
      int index = getRVBLIndexOf(vbList.getRVBLElementAt(i));
      if (index >= 0)
      {
        // Later elements shift down, and the next search starts again from index 0, so the shift
        // does not affect it.
        rvblRemoveElementAt(index);
        changed = true;
      }
    }
    return (changed);
  }


  /**
   * Retains only the elements in this list that are contained in the
   * specified CRivVarBindList.  In other words, removes from this list
   * all the elements that are not contained in the specified CRivVarBindList.
   *
   * @param vbList VarBindList that defines which elements this set will retain.
   * @return true if this list changed as a result of the call.
   */
  public synchronized boolean rvblRetainAll(CRivVarBindList vbList)
  {
    boolean changed = false;
    // The loop runs from the end toward index 0, so removing element i shifts only elements that
    // have already been checked.
    for (int i = getRVBLSize()-1; i >= 0; i--)
    {
      // Membership is tested with vbList's equals-based search.
      int index = vbList.getRVBLIndexOf(getRVBLElementAt(i));
      if (index < 0)
      {
        rvblRemoveElementAt(i);
        changed = true;
      }
    }
    return (changed);
  }


  /**
   * Inserts all of the elements in the specified CRivVarBindList into this
   * list, starting at the specified position.  Shifts the element
   * currently at that position (if any) and any subsequent elements to
   * the right (increases their indices).  The new elements will appear
   * in the list in the order that they are returned by the
   * specified CRivVarBindList's iterator.  The behavior of this operation is
   * undefined if the specified CRivVarBindList is modified while the
   * operation is in progress.  (Note that this will occur if the
   * specified CRivVarBindList is this list, and it's nonempty.)
   *
   * @param index index at which to insert first element
   *        from the specified CRivVarBindList.
   * @param vbList VarBindList whose elements are to be added to this list.
   * @return true if this list changed as a result of the call.
   *
   * @exception ArrayIndexOutOfBoundsException if the index is out of 
   * range (index < 0 || index > size()).
   */
  public synchronized boolean rvblAddAll(int index, CRivVarBindList vbList)
  {
    // Unlike the single-element insert, both bounds are checked up front. index == elementCount
    // appends.
    if (index < 0 || index > elementCount)
      throw new ArrayIndexOutOfBoundsException(index);

    int numNew = vbList.getRVBLSize();
    rvblEnsureCapacityHelper(elementCount + numNew);

    // For example, size 4, index 1 and 2 new elements: slots 1 to 3 move to 3 to 5, the new
    // elements go into 1 and 2, and the size becomes 6.
    int numMoved = elementCount - index;
    if (numMoved > 0)
    {
      System.arraycopy(elementData, index, elementData, index + numNew, numMoved);
      System.arraycopy(nameAtomData, index, nameAtomData, index + numNew, numMoved);
    }

    // index moves forward with each inserted element, so vbList's order is kept.
    for (int i = 0; i < numNew; i++)
    {
      elementData[index] = vbList.getRVBLElementAt(i);
      nameAtomData[index++] = vbList.getRVBLElementAt(i).getRVBName();
    }
    // The size is raised only after all new slots are filled.
    elementCount += numNew;
    return (numNew != 0);
  }


  /**
   * Compares the specified Object with this CRivVarBindList. Two
   * CRivVarBindList objects are equal when their string
   * representations are equal.
   *
   * @param obj the Object to be compared for equality with this CRivVarBindList.
   * @return true if and only if the two CRivVarBindList objects have identical contents.
   */
  public boolean equals(Object obj)
  {
    // Any object that is null or not a CRivVarBindList is never equal.
    boolean ret = false;

    if (obj != null)
    {
      if (obj instanceof CRivVarBindList)
      {
        CRivVarBindList vbListToComp = (CRivVarBindList) obj;
        // Equality compares the two toString results, so it depends on element order and on each
        // CRivVarBind's toString.
        String thisStr = this.toString();
        String compStr = vbListToComp.toString();
        ret = (thisStr.equals(compStr));
      }
    }

    return (ret);
  }

  public int hashCode()
  {
    return toString().hashCode();
  }


  /**
   * Provides a human-readable representation of a CRivVarBindList.
   *
   * @return a string of the form {vb, vb, ..., vb}
   */
  public synchronized String toString()
  {
    // For example, two elements give "{x, y}", and an empty list gives "{}".
    String retStr = new String();
    retStr += "{";
    for (int i = 0; i < getRVBLSize(); i++)
    {
      retStr += getRVBLElementAt(i).toString();
      // The separator is written only between elements, not after the last one.
      if (i < getRVBLSize()-1)
        retStr += ", ";
    }
    retStr += "}";
    return (retStr);
  }


  /**
   * Removes from this CRivVarBindList all of the elements whose index is
   * between fromIndex, inclusive and toIndex, exclusive.  Shifts any
   * succeeding elements to the left (reduces their index).
   * This call shortens the CRivVarBindList by (toIndex - fromIndex) elements.
   * (If toIndex==fromIndex, this operation has no effect.)
   *
   * @param fromIndex Index of first element to be removed.
   * @param toIndex Index after last element to be removed.
   */
  protected void rvblRemoveRange(int fromIndex, int toIndex)
  {
    // Not synchronized and not bounds-checked. Callers must hold the lock and pass 0 <= fromIndex
    // <= toIndex <= size.
    int numMoved = elementCount - toIndex;
    // Moves the tail after toIndex down to fromIndex in both arrays. For example, size 6, from 1
    // and to 3 copy slots 3 to 5 into 1 to 3.
    System.arraycopy(elementData, toIndex, elementData, fromIndex, numMoved);
    System.arraycopy(nameAtomData, toIndex, nameAtomData, fromIndex, numMoved);

    /* Let gc do its work */
    int newElementCount = elementCount - (toIndex-fromIndex);
    // Counts down to the new size, nulling each freed slot. In the example above, slots 5 and 4
    // are nulled and the size becomes 4.
    while (elementCount != newElementCount)
    {
      elementData[--elementCount] = null;
      nameAtomData[elementCount] = null;
    }
    return;
  }
}
