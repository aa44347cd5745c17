/** Stand-in for Jade's IWailaPlugin: only what this mod uses, plain behaviour. */
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {}
}
