/*
 * Wraps a Swing frame so a remote admin tool can drive an index server through the open, close,
 * bounds, focus and title calls it inherits. Each wrapper call is handed to the nested frame.
 * setCommunication must run before the buttons can reach a server: it caches the comm helper and
 * looks up the server id by matching IP and port in the server list. close() shuts that connection
 * and disposes the frame, and _closed is what isActive reports.
 */
package nlk.IndexServer;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.io.CommHelper;

import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.RequestHandler;
import nlk.serverManager.ServerListManager;

import us.quadenia.admintool.RemoteAdminGUI;

/**
 * GUI wrapper for IndexServerService
 */
public class IndexServerServiceGui extends RemoteAdminGUI
{
    private IndexServerServiceFrm _isFrm;
	private boolean _closed;

    public IndexServerServiceGui()
	{
		// The frame is built here but stays hidden until open() is called.
		_isFrm = new IndexServerServiceFrm(this);
		// Closing from the window's title bar goes through close(), so the connection is shut and
		// isActive turns false just as with an explicit close.
		_isFrm.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
	}

	public void close()
	{
		// The flag is set before the frame is disposed, so isActive already reports false while
		// the teardown runs.
		_closed = true;
		_isFrm.closeComm();
		_isFrm.dispose();
	}

	public Rectangle getBounds()
	{
		return _isFrm.getBounds();
	}

	public boolean isActive()
	{
		return !_closed;
	}

	public void open()
	{
		// Clearing the flag lets a wrapper that was closed report active again once it is
		// reopened.
		_closed = false;
		_isFrm.show();
	}

	public void requestFocus()
	{
		// Focus is requested only when the frame is on screen and focusable; otherwise the call
		// does nothing.
		if(_isFrm.isShowing() && _isFrm.isFocusable())
			_isFrm.requestFocus();
	}

	public void setBounds(int x, int y, int width, int height)
	{
		_isFrm.setBounds(x, y, width, height);
	}

	public void setCommunication(CommHelper commHelper, String serverIp,
			int portNumber)
	{
		_isFrm.setCommunication(commHelper, serverIp, portNumber);
	}

	public void setTitle(String title)
	{
		_isFrm.setTitle(title);
	}

    static class IndexServerServiceFrm extends JFrame
    {
		/**
		 * These fields are package-private so that the inner ISSAction listener can compare them
		 * against the event source.
		 */
		JButton showStatsButton;
		JButton sendIndexButton;
		JButton removeOldIndicesButton;
		private CommHelper _commHelper;
		/**
		 * Stays null until setCommunication finds a matching server, and every request is guarded
		 * on it.
		 */
		ObjectId _indexServerId;
		private final IndexServerServiceGui gui;

        public IndexServerServiceFrm(IndexServerServiceGui gui)
		{
			this.gui = gui;
			_commHelper = null;
			_indexServerId = null;
            initComponents();
        }

        private void initComponents()
		{
            getContentPane().setLayout(new FlowLayout());

            showStatsButton = new JButton("Show Stats");
            sendIndexButton = new JButton("R");
            removeOldIndicesButton = new JButton("Remove Old Indices");

            // A single listener serves all three buttons and picks the handler by comparing the
            // event source against each button reference.
            ISSAction action = new ISSAction();
            showStatsButton.addActionListener(action);
            sendIndexButton.addActionListener(action);
            removeOldIndicesButton.addActionListener(action);
			
            getContentPane().add(showStatsButton);
            getContentPane().add(sendIndexButton);
            getContentPane().add(removeOldIndicesButton);

			// Sizes the frame to the preferred size of the three buttons in the flow layout.
			pack();
        }

        class ISSAction implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				Object source = e.getSource();
				if (source == showStatsButton)
				{
					resetIndexButton_actionPerformed(e);
				}
				else if (source == sendIndexButton)
				{
					sendIndexButton_actionPerformed(e);
				}
				else if (source == removeOldIndicesButton)
				{
					removeOldIndicesButton_actionPerformed(e);
				}
			}

			/**
			 * Sends one request to the "IndexServerService" handler on the resolved server. With
			 * no resolved id it only logs, and a GenericXcp is printed rather than passed on.
			 */
			private void removeOldIndicesButton_actionPerformed(ActionEvent evt)
			{
				System.out.println("RemoveOldIndices");
				// Call the function via RequestHandler.
				Hashtable params = new Hashtable(1);
				params.put("function.name", "indexStats");

				try
				{
					if (_indexServerId != null)
					{
						String result = (String) RequestHandler.sendServerRequest(_indexServerId, "IndexServerService", params);
					}
					else
					{
						System.out.println("The indexserverId is null");
					}
				}
				catch (GenericXcp ex)
				{
					ex.printStackTrace();
				}
			}

			private void sendIndexButton_actionPerformed(ActionEvent evt)
			{
				System.out.println("SendIndex");
			}

			private void resetIndexButton_actionPerformed(ActionEvent evt)
			{
				System.out.println("Reset");
			}
        }

		public void setCommunication(CommHelper ch, String ipAddress, 
				int portNumber)
		{
			System.out.println("ISSGui::setCommunication " + ipAddress + " " + portNumber);
			// A null helper leaves any helper cached earlier in place, so a later closeComm still
			// closes that older connection.
			if (ch != null)
			{
				System.out.println("commHelper is not null, so let's cache it...");
				_commHelper = ch;
			} else
				System.out.println("commHelper is null.");

			// The id is looked up again on every call, even when ch is null. It becomes null when
			// no server matches, which turns the request button into a log-only action.
			_indexServerId = findIdByIp("indexer", ipAddress, portNumber);
		}

		public void closeComm()
		{
			// Does nothing when no helper was ever cached.
			if (_commHelper != null)
				_commHelper.closeConnection();
		}
		
		/**
		 * Scans the servers of the given type in list order and returns the id of the first one
		 * whose IP string and port both match. For example, an entry with the right IP but port
		 * 8081 is skipped when the target port is 8080. Any exception during the scan ends the
		 * search with null.
		 */
		private ObjectId findIdByIp(String type, String ipAddress, int port)
		{
			// Find the server in the server list that matches the IP address
			// and port.
			ServerInfo si = null;
			try
			{
				Enumeration list = ServerListManager.getInstance().getListOfServers(type);
				while (list.hasMoreElements())
				{
					si = (ServerInfo) list.nextElement();
					if (si != null)
					{
						System.out.println("Checking serverinfo " + si.getServerName());
						System.out.println(" target " + ipAddress + " test " + si.getIPAddress());
						System.out.println(" target " + port + " test" + si.getPortNumber());
						// The IP is compared as an exact string, so two different textual forms of
						// the same host do not match.
						if (si.getIPAddress().equals(ipAddress)
								&& si.getPortNumber() == port )
						{
							System.out.println("Found it.");
							return new ObjectId(si.getServerId());
						}
					}
						
				}

				// No matching server was found in the list.
				return null;
			}
			catch (Exception e)
			{
				System.out.println("Error getting list of indexservers " + e);
				e.printStackTrace();
				return null;
			}
		}
    }
}
