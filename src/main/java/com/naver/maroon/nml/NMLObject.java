/*
 * Base of the NML object tree, providing change notification, suppressed events with deferred
 * replay, reflective state adoption and visitor helpers. fireNMLChange notifies the listener list,
 * or while events are off only marks the object dirty, and setFireEvent(true) later replays one
 * change. adopt copies non-transient fields from a source of the same class through the whole
 * class hierarchy, and initialized rewires listeners on NMLSpec fields marked updateListener.
 * Subclasses override fireNMLChange and initialized to keep derived keys current and call super.
 */
package com.naver.maroon.nml;

import com.naver.maroon.filter.Filter;
import com.naver.maroon.filter.expr.Expression;
import com.naver.maroon.nml.util.NMLVisitor;
import com.naver.maroon.util.JsonAdapter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public abstract class NMLObject implements Serializable, JsonAdapter
{
    private static final long serialVersionUID = 5065627562062781052L;

    /**
     * Transient and created on first add, so listeners are not serialized and a deserialized
     * object starts with none.
     */
    private transient List<NMLChangeListener> fListeners;

    private transient boolean fFireEvent = true;

    /**
     * Marks a change made while events were off, so setFireEvent(true) can replay it.
     */
    private transient boolean fDirty = false;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // Deserialization leaves this transient field false instead of running its initializer, so
        // it is restored here or the object would never notify.
        fFireEvent = true;
    }

    public void addNMLChangeListener(NMLChangeListener listener)
    {
        if (fListeners == null)
        {
            fListeners = new ArrayList<NMLChangeListener>();
        }
        // Duplicates are not checked; a listener added twice is notified twice, and each remove
        // takes away only one entry.
        fListeners.add(listener);
    }

    public void removeNMLChangeListener(NMLChangeListener listener)
    {
        if (fListeners != null)
        {
            fListeners.remove(listener);
        }
    }

    /**
     * Returns true only when listeners were notified. For example, after setFireEvent(false) three
     * setter calls only set the dirty flag, and setFireEvent(true) then sends a single
     * notification.
     */
    public boolean fireNMLChange()
    {
        boolean changed = false;

        fDirty = true;

        if (fFireEvent)
        {
            fDirty = false;

            if (fListeners != null)
            {
                // The list is iterated directly, so a listener must not add or remove listeners on
                // this object from inside nmlChanged.
                for (NMLChangeListener listener : fListeners)
                {
                    listener.nmlChanged(this);
                }
            }

            changed = true;
        }

        return changed;
    }

    public void setFireEvent(boolean fireEvent)
    {
        this.fFireEvent = fireEvent;

        if (fireEvent && fDirty)
        {
            fireNMLChange();
        }
    }

    public boolean isFireEvent()
    {
        return this.fFireEvent;
    }

    public void clearNMLChangeListeners()
    {
        if (fListeners != null)
        {
            fListeners.clear();
        }
    }

    /**
     * Takes null, an Iterable, an array or a single value; elements that are not NMLObject are
     * ignored, and nested collections are not descended into.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void removeListeners(Object nmlObject, NMLChangeListener listener)
    {
        if (nmlObject == null)
        {
            return;
        }

        if (nmlObject instanceof Iterable)
        {
            Iterable iter = (Iterable) nmlObject;
            for (Object obj : iter)
            {
                if (obj != null)
                {
                    removeListener(obj, listener);
                }
            }
        }
        else if (nmlObject.getClass().isArray())
        {
            int size = Array.getLength(nmlObject);
            for (int i = 0; i < size; i++)
            {
                Object obj = Array.get(nmlObject, i);
                if (obj != null)
                {
                    removeListener(obj, listener);
                }
            }
        }
        else
        {
            removeListener(nmlObject, listener);
        }
    }

    private void removeListener(Object obj, NMLChangeListener listener)
    {
        if (obj instanceof NMLObject)
        {
            ((NMLObject) obj).removeNMLChangeListener(listener);
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void addListeners(Object nmlObject, NMLChangeListener listener)
    {
        if (nmlObject == null)
        {
            return;
        }

        if (nmlObject instanceof Iterable)
        {
            Iterable iter = (Iterable) nmlObject;
            for (Object obj : iter)
            {
                if (obj != null)
                {
                    addListener(obj, listener);
                }
            }
        }
        else if (nmlObject.getClass().isArray())
        {
            int size = Array.getLength(nmlObject);
            for (int i = 0; i < size; i++)
            {
                Object obj = Array.get(nmlObject, i);
                if (obj != null)
                {
                    addListener(obj, listener);
                }
            }
        }
        else
        {
            addListener(nmlObject, listener);
        }
    }

    private void addListener(Object obj, NMLChangeListener listener)
    {
        if (obj instanceof NMLObject)
        {
            ((NMLObject) obj).addNMLChangeListener(listener);
        }
    }

    /**
     * Remove then add leaves exactly one registration when there was none or one before.
     */
    protected void updateListeners(List<? extends NMLObject> nmlObjects,
            NMLChangeListener listener)
    {
        if (nmlObjects != null)
        {
            for (NMLObject obj : nmlObjects)
            {
                if (obj != null)
                {
                    obj.removeNMLChangeListener(listener);
                    obj.addNMLChangeListener(listener);
                }
            }
        }
    }

    protected void updateListener(NMLObject nmlObject, NMLChangeListener listener)
    {
        if (nmlObject != null)
        {
            nmlObject.removeNMLChangeListener(listener);
            nmlObject.addNMLChangeListener(listener);
        }
    }

    /**
     * Works only when source has exactly the same class; otherwise it does nothing and fires
     * nothing. clear runs first, then every non-transient, non-final, non-static field in the
     * hierarchy is copied. Unannotated fields get a shallow copy, while NMLSpec fields with adpot
     * false keep this object's value. For updateListener fields, this object stops listening to
     * its old children, the source stops listening to its children, and this object starts
     * listening to them; source is the same class, so its cast also holds. Reflection errors
     * become RuntimeException, and one change fires at the end.
     */
    public void adopt(NMLObject source, ClassLoader cl)
    {
        if (this.getClass().equals(source.getClass()))
        {
            try
            {
                clear();

                List<Field> fields = getFields();
                for (Field field : fields)
                {
                    // transient, final, static 필드는 건너뛴다.
                    if (Modifier.isTransient(field.getModifiers())
                            || Modifier.isFinal(field.getModifiers())
                            || Modifier.isStatic(field.getModifiers()))
                    {
                        continue;
                    }

                    field.setAccessible(true);

                    NMLSpec nMLSpec = field.getAnnotation(NMLSpec.class);
                    if (nMLSpec == null)
                    {
                        field.set(this, tryCopy(field.get(source), cl));
                    }
                    else
                    {
                        if (nMLSpec.adpot())
                        {
                            if (nMLSpec.updateListener()
                                    && this instanceof NMLChangeListener)
                            {
                                removeListeners(field.get(this),
                                        (NMLChangeListener) this);
                                removeListeners(field.get(source),
                                        (NMLChangeListener) source);
                                addListeners(field.get(source),
                                        (NMLChangeListener) this);
                            }

                            if (nMLSpec.tryCopy())
                            {
                                field.set(this, tryCopy(field.get(source), cl));
                            }
                            else
                            {
                                field.set(this, field.get(source));
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }

            fireNMLChange();
        }
    }

    /**
     * Hook run by adopt before any field is copied; empty here.
     */
    protected void clear()
    {
    }

    /**
     * Copies are shallow, so elements stay shared with the source: a List becomes an ArrayList and
     * a Set becomes a HashSet. Properties copies only its own entries and not its defaults, and
     * only HashMap instances are copied. Other maps and plain objects are returned as is, and
     * arrays are copied one level deep.
     */
    private Object tryCopy(Object object, ClassLoader cl)
    {
        if (object == null)
        {
            return null;
        }

        if (object instanceof List<?>)
        {
            return new ArrayList<Object>((List<?>) object);
        }
        else if (object instanceof Set<?>)
        {
            return new HashSet<Object>((Set<?>) object);
        }
        else if (object instanceof Properties)
        {
            Properties properties = new Properties();
            properties.putAll((Properties) object);
            return properties;
        }
        else if (object instanceof HashMap)
        {
            return new HashMap<Object, Object>((Map<?, ?>) object);
        }
        else if (object.getClass().isArray())
        {
            int size = Array.getLength(object);
            Object copy = Array.newInstance(object.getClass().getComponentType(), size);
            System.arraycopy(object, 0, copy, 0, size);
            return copy;
        }

        return object;
    }

    @Override
    public void initialized()
    {
        try
        {
            // Unlike adopt, failures here are printed and swallowed, so initialization continues.
            List<Field> fields = getFields();
            for (Field field : fields)
            {
                // transient, final, static 필드는 건너뛴다. 
                if (Modifier.isTransient(field.getModifiers())
                        || Modifier.isFinal(field.getModifiers())
                        || Modifier.isStatic(field.getModifiers()))
                {
                    continue;
                }

                field.setAccessible(true);

                NMLSpec nMLSpec = field.getAnnotation(NMLSpec.class);
                if (nMLSpec != null)
                {
                    if (nMLSpec.adpot())
                    {
                        if (nMLSpec.updateListener()
                                && this instanceof NMLChangeListener)
                        {
                            // Remove then add leaves this object registered once per child, even
                            // if it was already registered.
                            removeListeners(field.get(this),
                                    (NMLChangeListener) this);
                            addListeners(field.get(this),
                                    (NMLChangeListener) this);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("rawtypes")
    private List<Field> getFields()
    {
        // Collects declared fields of the runtime class and every superclass up to Object,
        // subclass fields first, private ones included.
        List<Field> fields = new ArrayList<Field>();

        Class cls = this.getClass();
        findFields(cls, fields);

        return fields;
    }

    @SuppressWarnings("rawtypes")
    private void findFields(Class cls, List<Field> fields)
    {
        if (cls != null)
        {
            Field[] array = cls.getDeclaredFields();
            if (array != null)
            {
                for (Field f : array)
                {
                    fields.add(f);
                }

                findFields(cls.getSuperclass(), fields);
            }
        }
    }

    protected void accept(NMLVisitor visitor, Filter filter)
    {
        if (filter != null)
        {
            filter.accept(visitor);
        }
    }

    protected void accept(NMLVisitor visitor, Expression expression)
    {
        if (expression != null)
        {
            expression.accept(visitor);
        }
    }

    protected void accept(NMLVisitor visitor, NMLObject nml)
    {
        if (nml != null)
        {
            nml.accept(visitor);
        }
    }

    /**
     * A null list is skipped, but each element must be non-null or accept throws
     * NullPointerException.
     */
    protected void accept(NMLVisitor visitor, List<? extends NMLObject> nml)
    {
        if (nml != null)
        {
            for (NMLObject obj : nml)
            {
                obj.accept(visitor);
            }
        }
    }

    public abstract void accept(NMLVisitor visitor);
}
