package app.mqtt;

import java.net.URI;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.internal.NetworkModule;

/**
 * Factory which creates MQTT connections for server URIs.
 */
public interface MqttClientFactory {
    /**
     * Creates a connection to the given server.
     *
     * @param serverUri server URL
     * @param clientOptions client options
     * @param clientId client ID
     * @return MQTT connection
     * @throws MqttException exception
     */
    NetworkModule createConnection(URI serverUri, MqttConnectOptions clientOptions, String clientId) throws MqttException;

    /**
     * Validates the server URL.
     *
     * @param serverUri server URL
     */
    void validateServerUri(URI serverUri);

    /**
     * Set of supported schemes by this factory.
     *
     * @return set of scheme names
     */
    Set<String> getSupportedSchemes();
}
