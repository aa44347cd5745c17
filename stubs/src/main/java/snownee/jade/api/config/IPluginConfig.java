/** Stand-in for Jade's IPluginConfig: only what this mod uses, plain behaviour. */
package snownee.jade.api.config;

public interface IPluginConfig {}
