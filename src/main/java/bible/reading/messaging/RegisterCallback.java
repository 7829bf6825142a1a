/*
 * Receives the server's reply text after registration, or null when the request failed.
 */
package bible.reading.messaging;

interface RegisterCallback {
    void onResult(String result);
}
