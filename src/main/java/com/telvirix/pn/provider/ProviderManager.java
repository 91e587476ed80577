package com.telvirix.pn.provider;

import com.telvirix.pn.packet.Packet;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the registered packet providers, keyed by name.
 * 
 * @see PacketProvider
 */
public class ProviderManager {

    /**
     * Values are either PacketProvider instances or Packet subclasses, as enforced by
     * addPacketProvider.
     */
    private Map<String, Object> providers;
    private static ProviderManager instance;

    /**
     * Returns the ProviderManager singleton instance.
     * 
     * @return a ProviderManager.
     */
    public static synchronized ProviderManager getInstance() {
        if (instance == null) {
            instance = new ProviderManager();
        }
        return instance;
    }

    private ProviderManager() {
        super();
        // A concurrent map allows lookups during parsing while providers are added or removed.
        providers = new ConcurrentHashMap<String, Object>();
    }

    /**
     * Adds a packet provider under the specified name, replacing any provider already registered under it.
     *
     * @param name the provider name.
     * @param provider a PacketProvider or a Class of a Packet subtype.
     */
    public void addPacketProvider(String name, Object provider) {
        // Accepts a PacketProvider, or a Class that is Packet or a subtype of it; anything else,
        // including null, is rejected.
        if (!(provider instanceof PacketProvider)
                && (!(provider instanceof Class) || !Packet.class.isAssignableFrom((Class<?>) provider))) {
            throw new IllegalArgumentException("Provider must be an PacketProvider " +
                    "or a Class instance.");
        }

        // ConcurrentHashMap rejects null keys, so a null name throws NullPointerException.
        providers.put(name, provider);
    }

    /**
     * Returns the provider registered under the specified name.
     *
     * @param elementName the provider name.
     * @return the provider, or null if none is registered.
     */
    public Object getPacketProvider(String elementName) {
        // A null name throws NullPointerException, because the map cannot hold null keys.
        return providers.get(elementName);
    }

    /**
     * Returns a read-only Collection of all the loaded PacketProviders.
     * 
     * @return a Collection of all the loaded PacketProviders.
     */
    public Collection<Object> getPacketProviders() {
        // This is a live view, so later additions and removals show through it.
        return Collections.unmodifiableCollection(providers.values());
    }

   

    /**
     * Removes the provider registered under the specified name.
     *
     * @param elementName the provider name.
     */
    public void removePacketProvider(String elementName) {
        // Removing a name that is not registered does nothing.
        providers.remove(elementName);
    }

    

}
