/*
 * Converts stored objects to and from the byte blobs kept in the database, with the format chosen
 * by schema version. Version 1 uses Java object serialization; every other version writes JSON
 * through Gson and passes that text through CryptoHelper with a fixed key. forVersion keeps one
 * serializer per version in a shared map. Both serializers catch failures, log a warning and
 * return null, which RecordStore turns into a skipped row or a -1 insert result.
 */
package com.brareno.core.internal.storage;

import android.util.Log;

import com.brareno.core.internal.util.CryptoHelper;
import com.brareno.core.internal.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.WeakHashMap;

final class Serializers {

  private Serializers() {}

  interface Serializer {

    public byte[] serialize(Object obj);

    public <T> T deserialize(byte[] serialized, Class<T> type);

  }

  static final class JavaSerializer implements Serializer {

    @Override
    public final byte[] serialize(Object obj) {
      byte[] serialized = null;
      ObjectOutputStream out = null;
      ByteArrayOutputStream byteOut = null;

      try {
        byteOut = new ByteArrayOutputStream();
        out = new ObjectOutputStream(byteOut);
        out.writeObject(obj);
        // Flushing pushes any buffered object data into byteOut before its bytes are copied out.
        out.flush();
        serialized = byteOut.toByteArray();
      } catch (Exception e) {
        // On failure serialized stays null, so the caller gets null instead of an exception.
        Log.w("pplus", "object serialization failed", e);
      } finally {
        Util.closeQuietly(out);
        Util.closeQuietly(byteOut);
      }

      return serialized;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> T deserialize(byte[] raw, Class<T> type) {
      ByteArrayInputStream bytesToObject = null;
      ObjectInputStream objectIn = null;
      Object obj = null;

      try {
        bytesToObject = new ByteArrayInputStream(raw);
        objectIn = new ObjectInputStream(bytesToObject);
        // The type argument is not used here; the cast is unchecked, so the read object is
        // returned whatever its class.
        obj = (T) objectIn.readObject();
      } catch (Exception e) {
        Log.w("pplus", "object deserialization failed", e);
      } finally {
        Util.closeQuietly(objectIn);
        Util.closeQuietly(bytesToObject);
      }

      return (T) obj;
    }

  }

  static final class GsonSerializer implements Serializer {

    final String key = "ENCRYPTION_KEY";

    @Override
    public final byte[] serialize(Object obj) {
      byte[] serialized = null;

      try {
        // The object becomes JSON first and is then encrypted; deserialize reverses this by
        // decrypting before Gson parses the text as the requested type.
        serialized = CryptoHelper.encryptString(key, Util.getGson().toJson(obj));
      } catch (Throwable e) {
        Log.w("pplus", "object serialization failed", e);
      }

      return serialized;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> T deserialize(byte[] serialized, Class<T> type) {
      Object deserialized = null;

      try {
        String deserializedJson = CryptoHelper.decryptToString(key, serialized);
        deserialized = Util.getGson().fromJson(deserializedJson, type);
      } catch (Throwable e) {
        Log.w("pplus", "object deserialization failed", e);
      }

      return (T) deserialized;
    }

  }

  static WeakHashMap<Integer, Serializer> instances = new WeakHashMap<Integer, Serializer>(2);

  /**
   * Returns a serializer which convert an object to byte array and vice
   * versa.
   * 
   * @param version schema version of used store
   * @return a serializer used with this database version
   */
  public static Serializer forVersion(int version) {
    Serializer serializer;

    // Example: the first forVersion(1) builds a JavaSerializer and stores it, and a later
    // forVersion(1) reuses it; forVersion(2) or any other value builds a GsonSerializer.
    if (instances.containsKey(version)) {
      serializer = instances.get(version);
    }
    else {
      switch (version) {
      case 1:
        serializer = new JavaSerializer();
        break;
      default:
        serializer = new GsonSerializer();
        break;
      }

      instances.put(version, serializer);
    }

    return serializer;
  }

}
