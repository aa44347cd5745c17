/** Stand-in for Curios' ICurioItem: only what this mod uses, plain behaviour. */
package top.theillusivec4.curios.api.type.capability;

public interface ICurioItem {}
