package tv.pps.tpad.vip.connector;

/**
 * Pairs a result code (key) with a body (value), as HTTPConnector.transfer returns them. The value
 * may be null.
 */
public class KeyValuePair<K, V> {
	private K key;
	private V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
