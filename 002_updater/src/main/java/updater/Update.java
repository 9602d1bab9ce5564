package updater;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Update {
	
	public static void main(String args[]) {
		try {
			byte[] buf = readFile("AppPath.db");
			if (buf==null || buf.length<=0)
				return;
			// The whole file content is the jar path, decoded with the platform charset, so any
			// trailing newline stays in the path.
			String appFile = new String(buf);
			String newFile = appFile.replace(".jar", ".new");
			String bakFile = appFile.replace(".jar", ".bak");
			// Swap in the downloaded version, keeping the current one as backup
			Thread.sleep(2000);
			File fApp = new File(appFile);
			File fNew = new File(newFile);
			File fBak = new File(bakFile);
			// Order matters: the old backup goes first so the current jar can be renamed onto its
			// name, then the new file takes the jar's name. If that last rename fails, the backup is
			// put back under the jar's name.
			if (fBak.exists())
				fBak.delete();
			if (fApp.exists())
				fApp.renameTo( fBak );
			if (!fNew.exists() || !fNew.renameTo( fApp )) {
				fBak.renameTo( fApp );
				throw new Exception("Update file could not be moved into place");
			}
			// Relaunch the application and drop the backup once it has started
			if (fApp.exists()) {
				Process proc = null;
				String osName = System.getProperty("os.name");
				if (osName!=null && osName.toLowerCase().indexOf("mac os")!=-1)
					proc = Runtime.getRuntime().exec( new String[] { "open", appFile } );
				else
					proc = Runtime.getRuntime().exec( new String[] { "java", "-jar", appFile } );
				if (proc!=null) {
					Thread.sleep(5000);
					if (fBak.exists())
						fBak.delete();
				}
			}
		}
		catch (Exception e) {
			try {
				UIManager.setLookAndFeel ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch (Exception e1) {
			}
			JOptionPane.showMessageDialog (null, "Falha na atualização da plataforma", "Atenção", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	static String getUserFile(String fileName) {
		String ret = null;
		try {
			// The separator follows the home path: "/home/u" gives
			// "/home/u/selsatec/AppPath.db".
			String sep = "\\";
			String userHome = System.getProperty("user.home"); 
			if (userHome==null)
				userHome="C:\\";
			else if (userHome.indexOf("/")!=-1)
				sep="/";
			if (!userHome.endsWith(sep))
				userHome = userHome + sep;
			String appHome = String.format("%sinvestcharts", userHome);
			File file = new File( appHome );
			if (!file.exists()) file.mkdir();
			ret = String.format("%s%s%s", appHome, sep, fileName);
		}
		catch (Exception e) {
			ret = null;
		}
		return ret;
	}
	
	static byte[] readFile(String name) {
		byte[] ret = null;
		try {
			String fileName = getUserFile(name);
			File file = new File( fileName );
			if (file!=null) {
				// A missing file throws here, so readFile returns null and main exits quietly.
				FileInputStream stream = new FileInputStream( fileName );
				if (stream!=null) {
					ret = new byte[ (int) file.length() ];
					stream.read(ret);
					stream.close();
				}
			}
		}
		catch (Exception e) {
			ret = null;
		}
		return ret;
	}
	
}
