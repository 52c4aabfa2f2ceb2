/*
 * Turns payloads into lists of "key=value" strings, which callers sort and join into the text that
 * gets signed. flattenJson walks a Gson tree, joining object keys and array indices with dots.
 * flatten walks an object by reflection: it takes the non-static fields of each class in the
 * hierarchy apart from SignablePayload and Object, and names each by its @SerializedName or field
 * name. Each value then goes through flattenValue, which recurses into lists, arrays, maps and
 * nested objects, extending the dotted prefix at each level.
 */
package in.zeta.apollo.signatory.model;

import com.google.common.base.Preconditions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PayloadFlattener {
    /**
     * prefix is the dotted path of node; it is empty at the root, so top-level keys get no leading
     * dot.
     */
    static List<String> flattenJson(String prefix, JsonElement node) {
        if (node.isJsonNull()) {
            // A JSON null at the root yields no lines, while a nested one yields "path=null".
            return prefix.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(prefix + "=" + node);
        }
        if (node.isJsonPrimitive() || node.isJsonNull()) {
            // strings are written without quotes, other primitives as their json form
            if (node.getAsJsonPrimitive().isString())
                return Collections.singletonList(prefix + "=" + node.getAsString());
            else
                return Collections.singletonList(prefix + "=" + node);
        }
        if (node.isJsonObject()) {
            String prefixIfNotEmpty = prefix.isEmpty() ? prefix : prefix + ".";
            JsonObject obj = node.getAsJsonObject();
            List<String> result = new ArrayList<>();
            for (Map.Entry<String, JsonElement> field : obj.entrySet()) {
                String key = prefixIfNotEmpty + field.getKey();
                result.addAll(flattenJson(key, field.getValue()));
            }
            return result;
        }
        if (node.isJsonArray()) {
            String prefixIfNotEmpty = prefix.isEmpty() ? prefix : prefix + ".";
            JsonArray ja = node.getAsJsonArray();
            List<String> result = new ArrayList<>();
            // Array elements take their index as key, e.g. {"a":[true,"x"]} gives "a.0=true" and
            // "a.1=x".
            for (int i = 0; i < ja.size(); i++) {
                String key = prefixIfNotEmpty + i;
                result.addAll(flattenJson(key, ja.get(i)));
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * For nested objects the prefix already ends in a dot (see flattenValue), so field keys are
     * appended directly.
     */
    static List<String> flatten(String prefix, Object object) {
        List<String> result = new ArrayList<String>();

        List<Class> classes = classHierarchy(object);
        for(Class cl : classes) {
            // Skipping SignablePayload keeps its headers map, which holds the signature, signatory
            // JID and HMAC, out of the signed text.
            if(cl == SignablePayload.class || cl == Object.class || cl == null) continue;
            for (Field field : cl.getDeclaredFields()) {
                // Static fields such as the key constants are left out, so only instance state is
                // flattened.
                if (field == null || !Modifier.isStatic(field.getModifiers())) {
                    List<String> fields = flattenField(prefix, object, field);
                    result.addAll(fields);
                }
            }
        }
        return result;
    }

    /**
     * Lists the runtime class first and then each superclass up to Object; callers sort the
     * output, so this order does not affect the final text.
     */
    private static List<Class> classHierarchy(Object object) {
        List<Class> result = new ArrayList<Class>();
        Class currentClass = object.getClass();
        while(currentClass != null) {
            result.add(currentClass);
            currentClass = currentClass.getSuperclass();
        }
        return result;
    }

    private static List<String> flattenField(String prefix, Object object, Field field) {
        try {
            // Synthetic fields, such as an inner class's reference to its outer instance,
            // contribute nothing.
            if (field.isSynthetic()) {
                return new ArrayList<String>();
            }

            field.setAccessible(true);
            Object value = object == null ? null : field.get(object);
            // A field marked @SerializedName("base64EncodedPublicKey") is keyed by that JSON name,
            // so the signed keys follow the wire names.
            String key = fieldKey(field);

            return flattenValue(prefix, value != null ? value.getClass() : null, key, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e); // nothing to do -- we do setAccessible(true) before reading value
        }
    }

    private static List<String> flattenValue(String prefix, Class<?> clazz, String key, Object value) {
        // A null value arrives with clazz null and prints as "key=null" through string
        // concatenation.
        if (clazz == null ||
            clazz.isPrimitive() ||
            Number.class.isAssignableFrom(clazz) ||
            Boolean.class.isAssignableFrom(clazz) ||
            Character.class.isAssignableFrom(clazz) ||
            String.class.isAssignableFrom(clazz)) {
            List<String> result = new ArrayList<String>();
            result.add(prefix + key + "=" + value);
            return result;
        } else if (SignableDocument.class.isAssignableFrom(clazz)) {
            SignableDocument doc = (SignableDocument) value;
            Preconditions.checkState(doc.isSigned(), "Nested SignableDocument should be signed.");
            return flattenValue(prefix, null, key, doc.getSignature());
        } else if (Enum.class.isAssignableFrom(clazz)) {
            return flattenValue(prefix, null, key, ((Enum) value).name());
        } else if (List.class.isAssignableFrom(clazz) || clazz.isArray()) {
            // Arrays are viewed as lists, so both produce indexed keys such as "key.0=...".
            List<?> valueList = clazz.isArray() ? Arrays.asList((Object[]) value) : (List<?>) value;
            return flattenList(prefix, key, valueList);
        } else if (Map.class.isAssignableFrom(clazz)) {
            // Each map entry becomes "prefix.key.mapKey=value", with the value flattened
            // recursively.
            return flattenMap(prefix, key, (Map) value);
        } else {
            // Any other object is walked by reflection with "key." added to the prefix, e.g. field
            // addr holding field city gives "addr.city=...".
            return flatten(prefix + key + ".", value);
        }
    }

    private static List<String> flattenList(String prefix, String key, List<?> list) {
        List<String> result = new ArrayList<String>();
        for(int i = 0; i < list.size(); i++) {
            result.addAll(flattenValue(prefix + key + ".", list.get(i).getClass(), "" + i, list.get(i)));
        }
        return result;
    }

    private static List<String> flattenMap(String prefix, String key, Map map) {
        Set<Map.Entry> set = map.entrySet();
        List<String> result = new ArrayList<>();
        for(Map.Entry entry : set) {
            // A map with a non-String key fails with IllegalStateException.
            Preconditions.checkState(String.class.isAssignableFrom(entry.getKey().getClass()), "Map keys have to be strings.");
            Class<?> valueClass = entry.getValue() != null ? entry.getValue().getClass() : null;
            result.addAll(flattenValue(prefix + key + ".", valueClass, entry.getKey().toString(), entry.getValue()));
        }
        return result;
    }

    private static String fieldKey(Field field) {
        SerializedName serializedName = field.getAnnotation(SerializedName.class);
        return serializedName == null ? field.getName() : serializedName.value();
    }
}
