/*
 * Declares one method, ResolveWarPath, which returns a path as a String.
 */
package cg.cz;

public interface IWarPathResolver {

	public String ResolveWarPath();
}
