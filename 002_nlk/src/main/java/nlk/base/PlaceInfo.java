package nlk.base;

import java.io.Serializable;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place (a server) as the folder views show it: the server and its root folder.
 */
public class PlaceInfo implements Serializable
{
	private ServerInfo _serverInfo;
	private ResourceInfo _rootFolderInfo;

	public PlaceInfo(ServerInfo serverInfo, ResourceInfo rootFolderInfo)
	{
		if (serverInfo == null) throw new NullPointerException("serverInfo");
		_serverInfo = serverInfo;
		_rootFolderInfo = rootFolderInfo;
	}

	public ServerInfo getServerInfoRef() { return _serverInfo; }

	public ResourceInfo getRootFolderInfo() { return _rootFolderInfo; }

	private static final long serialVersionUID = 1L;
}
