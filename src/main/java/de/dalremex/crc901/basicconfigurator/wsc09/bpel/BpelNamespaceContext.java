/*
 * Maps two fixed prefixes, "bpel" and "service", to their namespace URIs for the BPEL writer.
 * Lookups in either direction scan the map entries. Both single-value lookups throw
 * IllegalArgumentException on a miss, while getPrefixes returns an empty iterator.
 */
package de.dalremex.crc901.basicconfigurator.wsc09.bpel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;

public class BpelNamespaceContext implements NamespaceContext{

	private final Map<String, String> prefixMap = new HashMap<String, String>();

	public BpelNamespaceContext(){
		prefixMap.put("bpel", "http://schemas.xmlsoap.org/ws/2003/03/business-process/");
		prefixMap.put("service", "http://www.ws-challenge.org/WSC08Services/");
	}

	@Override
	public String getNamespaceURI(String prefix){
		// An unknown or null prefix finds no match and ends in the throw below rather than
		// returning null.
		for (String keyPrefix : this.prefixMap.keySet())
			if (keyPrefix.equals(prefix))
				return this.prefixMap.get(keyPrefix);
		throw new IllegalArgumentException(prefix);
	}

	@Override
	public String getPrefix(String namespaceURI){
		// Reverse lookup by URI; each prefix has a distinct URI, so at most one can match.
		for (String keyPrefix : this.prefixMap.keySet())
			if (this.prefixMap.get(keyPrefix).equals(namespaceURI))
				return keyPrefix;
		throw new IllegalArgumentException(namespaceURI);
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI){
		// Collects every matching prefix; a URI with no prefix gives an empty iterator.
		Set<String> prefixList = new HashSet<String>();
		for (String keyPrefix : this.prefixMap.keySet())
			if (this.prefixMap.get(keyPrefix).equals(namespaceURI))
				prefixList.add(keyPrefix);
		return prefixList.iterator();
	}

}
