// Replacement for the gateway framework's object property service: the properties are kept in memory.
package kd.ebg.egf.common.framework.service.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.egf.common.annotation.Service;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;

@Service
public class ObjectPropertyService {

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public String getPropertyValue(ObjectPropertiesKey key) {
        return values.get(toText(key));
    }

    public void setPropertyValue(ObjectPropertiesKey key, String value) {
        values.put(toText(key), value);
    }

    private static String toText(ObjectPropertiesKey key) {
        return key.getCustomID() + "/" + key.getObjectName() + "/" + key.getObjectID() + "/" + key.getAttrKey();
    }
}
