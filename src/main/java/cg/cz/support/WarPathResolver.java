/*
 * Holds a WAR path, set at construction or later, and hands it back through ResolveWarPath, which
 * returns null if it was never set.
 */
package cg.cz.support;

import cg.cz.IWarPathResolver;

public class WarPathResolver implements IWarPathResolver {
	private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(WarPathResolver.class);

	private String warPath;

	public WarPathResolver()
	{
	}

	public WarPathResolver(String warPath)
	{
		this.setWarPath(warPath);
	}

	public void setWarPath(String warPath)
	{
		// Logs on entry and exit around the assignment.
		log.debug(String.format("+setWarPath:%s",warPath));
		this.warPath=warPath;
		log.debug(String.format("-setWarPath:%s",warPath));
	}

	@Override
	public String ResolveWarPath() {
		return this.warPath;
	}
}
