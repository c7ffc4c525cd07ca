package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest {
    /**
     * The URL.
     */
    private String url;

    /**
     * The parameters.
     */
    private Hashtable parameters = new Hashtable();

    /**
     * The request method.
     */
    public String method = "GET";

    /**
     * The response.
     */
    public int responseCode;

    /**
     * The response content.
     */
    public byte[] responseBody;

    public HttpRequest(final String urlParam) {
        url = urlParam;
    }

    /**
     * Open an HttpConnection from the device.
     * @throws IOException If a communications error occurs.
     */
    public final void execute() throws IOException {
        StringBuffer parametersBuffer = new StringBuffer();
        Enumeration keys = parameters.keys();
        String key;
        String value;

        // build up the parameters string
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            value = (String) parameters.get(key);

            if (parametersBuffer.length() > 0) {
                parametersBuffer.append("&");
            }

            parametersBuffer.append(key);
            parametersBuffer.append("=");
            parametersBuffer.append(StringUtils.urlEncode(value));
        }

        byte[] parametersBytes = parametersBuffer.length() > 0
            ? parametersBuffer.toString().getBytes() : null;

        // open the connection to this url
        HttpConnection http = (HttpConnection) Connector.open(url,
            parametersBytes == null ? Connector.READ : Connector.READ_WRITE,
            true);
        try {
            http.setRequestMethod(method);
            http.setRequestProperty("User-Agent",
                "Profile/MIDP-2.0 Configuration/CLDC-1.1");
            http.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
            http.setRequestProperty("Connection", "close");

            // transmit the parameters if they exist
            DataOutputStream outgoingData;
            if (parametersBytes != null) {
                http.setRequestProperty("Content-Length",
                    String.valueOf(parametersBytes.length));

                outgoingData = http.openDataOutputStream();
                outgoingData.write(parametersBytes);
                outgoingData.close();
            }

            // read the result and store the content in the content variable
            responseCode = http.getResponseCode();

            // reading the input stream
            DataInputStream incomingData = http.openDataInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            for (int data = incomingData.read(); data != -1;
                data = incomingData.read()) {
                content.write(data);
            }
            incomingData.close();

            // aggregate the content into a separate object
            responseBody = content.toByteArray();
        } finally {
            http.close();
        }
    }

    /**
     * Add a new parameter into this request with the given name/value pair.
     *
     * @param name The name of this parameter.
     * @param value The value associated with the named parameter; it is
     * URL-encoded when the request is executed.
     */
    public final void addParameter(final String name, final String value) {
        parameters.put(name, value);
    }
}
