/*
 * Tests JDBCDbInfoFactoryImpl against a driver catalogue written into a temporary install. install
 * makes a wlserver folder, and writeCatalogue puts jdbcdrivers.xml under its server/lib with two
 * vendors. The tests read the vendor names, a vendor's driver descriptions, one driver's class and
 * URL, and the grid-link drivers. They also check that a missing catalogue gives null and that
 * this result is not remembered.
 */
package oracle.eclipse.tools.weblogic.jdbc.wlsutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import oracle.eclipse.tools.weblogic.jdbc.IJDBCDriverInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JDBCDbInfoFactoryImplTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File install() throws Exception {
		File home = tmp.newFolder("wlserver");
		writeCatalogue(home);
		return home;
	}

	/**
	 * The Oracle vendor holds two plain drivers and two grid-link drivers, and one driver in each
	 * pair is marked xa; MySQL has a single driver.
	 */
	private static void writeCatalogue(File home) throws Exception {
		File lib = new File(home, "server/lib");
		lib.mkdirs();
		Files.write(new File(lib, "jdbcdrivers.xml").toPath(), ("<jdbc-drivers>"
				+ "<vendor name='Oracle'>"
				+ "<driver description='Thin' class='o.Driver' url='jdbc:o:@//{host}:{port}/{database}'/>"
				+ "<driver description='Thin XA' class='o.XADriver' xa='true' url='jdbc:o:@{host}:{port}:{database}'/>"
				+ "<driver description='GridLink' class='o.Driver' grid-link='true' url='jdbc:o:gl:{host}:{port}/{database}'/>"
				+ "<driver description='GridLink XA' class='o.XADriver' grid-link='true' xa='true' url='jdbc:o:glxa:{host}:{port}/{database}'/>"
				+ "</vendor><vendor name='MySQL'><driver description='Connector/J' class='m.Driver' url='jdbc:m://{host}:{port}/{database}'/></vendor>"
				+ "</jdbc-drivers>").getBytes());
	}

	@Test
	public void vendorNames() throws Exception {
		// Vendor names come back in the order the catalogue lists them.
		assertArrayEquals(new String[] { "Oracle", "MySQL" }, new JDBCDbInfoFactoryImpl(install()).getDBMSVendorNames());
	}

	@Test
	public void driversOfAVendor() throws Exception {
		JDBCDbInfoFactoryImpl factory = new JDBCDbInfoFactoryImpl(install());
		assertArrayEquals(new String[] { "Connector/J" }, factory.getDriverInfos("MySQL"));
		// An unknown vendor gives null rather than an empty array.
		assertNull(factory.getDriverInfos("DB2"));
	}

	@Test
	public void driverInfoMatchesTheDescriptionWithoutRegardToCase() throws Exception {
		JDBCDbInfoFactoryImpl factory = new JDBCDbInfoFactoryImpl(install());
		// Lower-case thin xa still finds the driver described as Thin XA.
		IJDBCDriverInfo info = factory.getDriverInfo("Oracle", "thin xa");
		assertEquals("o.XADriver", info.getDriverClassName());
		// The template's {host}, {port} and {database} are filled in, so
		// jdbc:o:@{host}:{port}:{database} with db1, 1521 and orcl becomes jdbc:o:@db1:1521:orcl.
		assertEquals("jdbc:o:@db1:1521:orcl", info.getURL("db1", 1521, "orcl"));
		// An unknown driver description, or an unknown vendor, gives null rather than an
		// exception.
		assertNull(factory.getDriverInfo("Oracle", "thick"));
		assertNull(factory.getDriverInfo("DB2", "thin"));
	}

	@Test
	public void gridLinkDriver() throws Exception {
		JDBCDbInfoFactoryImpl factory = new JDBCDbInfoFactoryImpl(install());
		// The flag chooses between the two grid-link entries: true gives the glxa URL and false
		// the gl one.
		assertEquals("jdbc:o:glxa:db1:1521/orcl", factory.getGridLinkDriverInfo(true).getURL("db1", 1521, "orcl"));
		assertEquals("jdbc:o:gl:db1:1521/orcl", factory.getGridLinkDriverInfo(false).getURL("db1", 1521, "orcl"));
	}

	@Test
	public void missingInstallGivesNullAndTheNextCallTriesAgain() throws Exception {
		// The folder exists but holds no server/lib/jdbcdrivers.xml.
		File home = tmp.newFolder("missing");
		JDBCDbInfoFactoryImpl factory = new JDBCDbInfoFactoryImpl(home);
		assertNull(factory.getDBMSVendorNames());
		assertNull(factory.getDriverInfo("Oracle", "Thin"));
		// The catalogue is written after the failed reads, and the next call then finds both
		// vendors, so a failed load is not cached.
		writeCatalogue(home);
		assertEquals(2, factory.getDBMSVendorNames().length);
	}
}
