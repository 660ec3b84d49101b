/*
 * Ordered history of navigation sources, newest first, that travels between screens inside Bundles
 * and Intents under the key FROM_LIST. It implements List by passing each call to a private
 * LinkedList. The static list method and newAndPush push onto the head, while the List add methods
 * append at the tail. newAndPush never changes the receiver and returns a copy capped at MAX_SIZE
 * entries. writeToParcel writes a count followed by each From, and the Parcel constructor reads
 * them back in the same order.
 */
package com.mx.welvilor.fromstack;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import androidx.annotation.Keep;

@Keep
public class FromStack implements List<From>, Parcelable {
    /**
     * Cap enforced only by newAndPush; the other add methods can grow the list past it.
     */
    public static final int MAX_SIZE = 50;
    public static final String FROM_LIST = "fromList";

    private LinkedList<From> list;

    /**
     * Created lazily by getGson and shared; volatile so the double-checked lock sees a fully built
     * instance.
     */
    private static volatile Gson gson;

    private FromStack() {
        list = new LinkedList<>();
    }

    private FromStack(FromStack fromStack) {
        list = new LinkedList<>(fromStack.list);
    }

    public static FromStack empty() {
        return new FromStack();
    }

    /**
     * Returns null when the Bundle is null or holds no stack under FROM_LIST.
     */
    public static FromStack fromBundle(Bundle b) {
        if (b != null) {
            return b.getParcelable(FROM_LIST);
        }
        return null;
    }

    public static FromStack fromIntent(Intent intent) {
        if (intent != null) {
            return intent.getParcelableExtra(FROM_LIST);
        }
        return null;
    }

    public static Gson getGson() {
        if (gson == null) {
            synchronized (FromStack.class) {
                if (gson == null) {
                    gson = new GsonBuilder().create();
                }
            }
        }
        return gson;
    }

    /**
     * Null arguments are skipped. Each argument is pushed to the head, so list(a, b) holds b then
     * a.
     */
    public static FromStack list(From... from) {
        if (from == null || from.length == 0) {
            return new FromStack();
        }
        FromStack fs = new FromStack();
        for (From ff : from) {
            if (ff != null) {
                fs.list.push(ff);
            }
        }
        return fs;
    }

    /**
     * Wraps a single From in a new one-entry stack.
     */
    public static void putToBundle(Bundle b, From from) {
        if (b != null && from != null) {
            b.putParcelable(FROM_LIST, list(from));
        }
    }

    public static void putToBundle(Bundle b, FromStack fl) {
        if (b != null && fl != null) {
            b.putParcelable(FROM_LIST, fl);
        }
    }

    public static void putToIntent(Intent intent, From from) {
        if (intent != null && from != null) {
            intent.putExtra(FROM_LIST, list(from));
        }
    }

    public static void putToIntent(Intent intent, FromStack fl) {
        if (intent != null && fl != null) {
            intent.putExtra(FROM_LIST, fl);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count comes first so the reader knows how many entries follow; entries keep their
        // order.
        dest.writeInt(list.size());
        for (From from : list) {
            from.writeToParcel(dest, flags);
        }
    }

    protected FromStack(Parcel in) {
        list = new LinkedList<>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            list.add(new From(in));
        }
    }

    public static final Creator<FromStack> CREATOR = new Creator<FromStack>() {
        @Override
        public FromStack createFromParcel(Parcel source) {
            return new FromStack(source);
        }

        @Override
        public FromStack[] newArray(int size) {
            return new FromStack[size];
        }
    };

    @Override
    public boolean add(From from) {
        return list.add(from);
    }

    @Override
    public void add(int location, From from) {
        list.add(location, from);
    }

    @Override
    public boolean addAll(int location, @NonNull Collection<? extends From> collection) {
        return list.addAll(location, collection);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends From> collection) {
        return list.addAll(collection);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public boolean contains(Object o) {
        return list.contains(o);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return list.containsAll(collection);
    }

    @Override
    public From get(int location) {
        return list.get(location);
    }

    @Override
    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @NonNull
    @Override
    public Iterator<From> iterator() {
        return list.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    @NonNull
    @Override
    public ListIterator<From> listIterator() {
        return list.listIterator();
    }

    @NonNull
    @Override
    public ListIterator<From> listIterator(int location) {
        return list.listIterator(location);
    }

    /**
     * Returns this for a null argument and otherwise a copy. If the copy's head already equals
     * from, the copy is returned unchanged, so pushing the same screen twice adds nothing.
     * Otherwise from goes on the head and, past 50 entries, the oldest is dropped: a full stack of
     * 50 becomes 51 and then 50 again.
     */
    public FromStack newAndPush(From from) {
        if (from == null) {
            return this;
        } else {
            FromStack fl = new FromStack(this);
            From cur = fl.list.peekFirst();
            if (from.equals(cur)) {
                return fl;
            }
            fl.list.push(from);
            if (fl.size() > MAX_SIZE) {
                fl.list.removeLast();
            }
            return fl;
        }
    }

    @Override
    public boolean remove(Object o) {
        return list.remove(o);
    }

    @Override
    public From remove(int location) {
        return list.remove(location);
    }

    @Override
    public boolean removeAll(@NonNull Collection<?> collection) {
        return list.removeAll(collection);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> collection) {
        return list.retainAll(collection);
    }

    @Override
    public From set(int location, From from) {
        return list.set(location, from);
    }

    @Override
    public int size() {
        return list.size();
    }

    @NonNull
    @Override
    public List<From> subList(int start, int end) {
        // Throws for every call, whatever the bounds.
        throw new RuntimeException("Not implemented");
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @NonNull
    @Override
    public <T> T[] toArray(@NonNull T[] array) {
        return list.toArray(array);
    }

    @Override
    public String toString() {
        // JSON array of the entries in list order, newest first.
        return getGson().toJson(list);
    }
}
