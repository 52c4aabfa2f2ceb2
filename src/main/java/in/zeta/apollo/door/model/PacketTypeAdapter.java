/*
 * Converts Packet.Type to and from a JSON string using the wire names kept in the enum, so
 * AUTH_SUCCESS is written as "authSuccess" and any unknown string is read back as UNKNOWN.
 */
package in.zeta.apollo.door.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class PacketTypeAdapter extends TypeAdapter<Packet.Type> {

  @Override
  public Packet.Type read(JsonReader reader) throws IOException {
    return readType(reader);
  }

  @Override
  public void write(JsonWriter writer, Packet.Type packetType) throws IOException {
    writeType(writer, packetType);
  }

  public void writeType(JsonWriter writer, Packet.Type packetType) throws IOException {
    writer.value(packetType.toString());
  }

  public Packet.Type readType(JsonReader reader) throws IOException {
    return Packet.Type.fromValue(reader.nextString());
  }
}
