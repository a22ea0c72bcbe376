package rus.net;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class defines the services supported by the Internet Protocol (IP).
 * IP services are identified by a service identifier (the port number, ranging
 * from 0 upto 65535), a symbolic name and the layer 4 protocol they use.
 * The <code>InetService</code> class maps symbolic names to identifiers.
 * The service table is read from a 'service' file, which is looked up with
 * the following detail:
 * <ul>
 * <li>
 * JVM property: &nbsp;&nbsp;<code>ServiceFile</code> &nbsp
 * </ul>
 * Upon encountering the 'service' file to be used, this file will scanned for valid service entries.
 * In case there are redundant entries for the same service using the same protocol, two cases need to be distinguished:
 * <ul>
 * <li>If the two entries have the same name and id, the second entry gets ignored.
 * <li>If the two entries have the same name and the same protocol but different ids a <code>RuntimeException</code> is thrown.
 * </ul>
 * Entries matching the following pattern are treated as valid:
 * <PRE><CODE>
 * &lt;ServiceName &gt; &lt;Port#/Protocol &gt; [ &lt;Alias &gt; ...] [ #&lt;Comment &gt;]
 * </CODE></PRE>
 * The <code>ServiceName</code> entry consists of a sequence of alpha-numeric
 * characters only (<code>isSymbolic())</code>. The <code>Port#</code> is a numeric value
 * identifying the service within an IP network. In <code>InetService</code> the
 * <code>Protocol</code> field is mandatory. Because this class does not support
 * <code>Alias</code> entries, they are ignored. The <code>Comment</code> section
 * is introduced by a '#' character and reaches upto the end of the line.<br>
 * The <code>InetService</code> class provides several methods allowing to check for
 * valid service entries (ids, names or combinations of both).
 * Please refer to the appropriate method description for further details.
 */
public class InetService {

    /**
     * A null file means no table is loaded. ServiceTime holds the lastModified value last recorded
     * for the file, so a different timestamp triggers a rescan.
     */
    static File ServiceFile = null;
    static long ServiceTime = 0L;

    /**
     * Only the first ServiceCount slots are live. The array gets 16 slots on the first scan,
     * doubles when full and is reused by later scans, so stale entries past ServiceCount are
     * ignored.
     */
    static InetService[] Service = null;
    static int ServiceCount = 0;

    String Name;
    int Protocol;
    int Port;

    // load the service table if a service file is configured
    static {
        // Without a readable file the table stays null and ServiceCount stays 0, so every lookup
        // loop is skipped and reports no match.
        findServiceFile();
        if (ServiceFile != null)
            scanServiceFile();
    }

    /**
     * Initialize an IP service entry with the symbolic name of the service,
     * the port number of the service and the id of the layer 4 protocol.
     * The service name must not be <code>null</code> or empty. The service
     * protocol must be a known protocol (i.e. allowed by the class InetProtocol).
     * Finally, the service port number must be within the valid range of port
     * numbers (0 - 65535).
     *
     * @param s the symbolic name of the service
     * @param p the no. of the protocol (i.e. the id)
     * @param i the number of the port
     * @exception IllegalArgumentException if any argument is not valid
     */
    public InetService(String s, int p, int i) {
        if (s == null)
            throw new IllegalArgumentException("no service name given");

        // Trimming first makes a whitespace-only name count as empty. Case is kept as given;
        // lookups lower-case the query, and the file scanner lower-cases names before building
        // entries.
        s = s.trim();
        if (s.equals(""))
            throw new IllegalArgumentException("empty service name given");

        Name = s;

        if (!InetProtocol.isValid(p))
            throw new IllegalArgumentException("unknown protocol id (" + p + ")");

        Protocol = p;

        // Ports run from 0 to 65535 inclusive, the same bounds every lookup method checks.
        if (i < 0 || i > 65535)
            throw new IllegalArgumentException("illegal port number (" + i + ")");

        Port = i;
    }

    /**
     * Rescans the service file if it has been modified, or looks it up again
     * if it is no longer available.
     */
    static void checkServiceFile() {
        // Rescans only when the timestamp differs from the one last recorded; a missing file
        // triggers a fresh lookup through the system property instead.
        if (ServiceFile != null && ServiceFile.exists()) {
            if (ServiceFile.lastModified() != ServiceTime) {
                // The timestamp is stored before scanning, so a scan that throws on a bad line is
                // not retried until the file changes again.
                ServiceTime = ServiceFile.lastModified();
                scanServiceFile();
            }
        } else {
            findServiceFile();
            if (ServiceFile != null)
                scanServiceFile();
        }
    }

    /**
     * Determines the service file from the <code>ServiceFile</code> system property.
     */
    static void findServiceFile() {
        // check system property ...
        String f = System.getProperty("ServiceFile");
        // An absent or blank property returns without touching ServiceFile, so any earlier value
        // stays in place.
        if (f == null)
            return;

        f = f.trim();
        if (f.equals(""))
            return;

        ServiceFile = new File(f);
        // The path must name an existing, readable regular file; anything else clears both fields
        // so no scan happens.
        if (ServiceFile.exists() && ServiceFile.isFile() && ServiceFile.canRead())
            ServiceTime = ServiceFile.lastModified();
        else {
            ServiceFile = null;
            ServiceTime = 0;
        }
    }

    /**
     * Reads the service file and rebuilds the service table.
     */
    static void scanServiceFile() {
        int line = 0;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(ServiceFile));
        }
        catch (FileNotFoundException e) {
            // The file vanished before it could be opened. It is forgotten, but the previous table
            // and ServiceCount stay intact because the reset below has not run yet.
            ServiceFile = null;
            ServiceTime = 0;
            return;
        }

        if (Service == null)
            Service = new InetService[16];

        // From here the table is rebuilt from scratch; if a later line throws, the table holds
        // only the entries read before that line.
        ServiceCount = 0;

        try {
            lines:
            for (line = 1;; line++) {
                // End of input is signalled as EOFException so that a single handler returns
                // normally; the finally block closes the reader.
                String s = in.readLine();
                // end of file reached
                if (s == null)
                    throw new EOFException();
                // A '#' in the first column skips the line; a later '#' cuts the line there. Blank
                // lines, and lines with only whitespace before the comment, leave no tokens and
                // end in a format error.
                int comment = s.indexOf('#');
                switch (comment) {
                case 0:
                    continue;
                case -1:
                    break;
                default:
                    s = s.substring(0, comment);
                }

                StringTokenizer st = new StringTokenizer(s);
                String name = null;
                int port = 0;
                String proto = null;
                int protocol;
                try {
                    // The delimiter set changes per field: default whitespace for the name, '/'
                    // for the port, blank or tab for the protocol. Tokens after the protocol are
                    // never read.
                    name = st.nextToken().toLowerCase();
                    port = Integer.parseInt(st.nextToken("/").trim());
                    proto = st.nextToken(" \t/").toLowerCase();
                }
                catch (NoSuchElementException e) {
                    // Any malformed line aborts the whole scan and reports its 1-based line
                    // number; nothing after it is loaded.
                    throw new RuntimeException("format error in line " + line +
                                               " of service file " + ServiceFile.getName());
                }
                catch (NumberFormatException e) {
                    throw new RuntimeException("illegal service port number in line " +
                                               line + " of file " + ServiceFile.getName());
                }

                // The name may hold only A-Z, a-z and digits, so characters such as '-' or '_'
                // abort the scan.
                if (!isSymbolic(name))
                    throw new RuntimeException("illegal service name \"" + name + "\" " +
                                               "in line " + line + " of file " + ServiceFile.getName());

                try {
                    // A protocol name unknown to InetProtocol aborts the scan with a
                    // RuntimeException.
                    protocol = InetProtocol.getByName(proto);
                }
                catch (IllegalArgumentException e) {
                    throw new RuntimeException("illegal service protocol name \"" + proto + "\" " +
                                               "in line " + line + " of file " + ServiceFile.getName());
                }

                // parseInt accepts a sign, so a negative port can reach this check.
                if (port < 0 || port > 65535)
                    throw new RuntimeException("illegal service port number " + port +
                                               "in line " + line + " of file " + ServiceFile.getName());

                // Linear search per line, so scanning n entries costs on the order of n squared
                // comparisons. Entries match on name and protocol together; the same name under
                // another protocol is a separate entry.
                for (int i = 0; i < ServiceCount; i++) {
                    if (!Service[i].Name.equals(name) || Service[i].Protocol != protocol)
                        continue;
                    // Same name and protocol with a different port aborts the scan.
                    if (Service[i].Port != port)
                        throw new RuntimeException("redefinition of service \"" + name +
                                                   "\" using protocol \"" + InetProtocol.nameOf(protocol)
                                                   + "\" with different port numbers in line " + line +
                                                   " of file " + ServiceFile.getName());
                    // identical entry, ignore this line
                    continue lines;
                }

                // The array starts with 16 slots and doubles when full: 16, 32, 64.
                if (ServiceCount == Service.length) {
                    InetService[] temp = new InetService[ServiceCount * 2];
                    System.arraycopy(Service, 0, temp, 0, ServiceCount);
                    Service = temp;
                }
                // The name is already lower-cased, which matches the lower-cased queries of the
                // lookup methods.
                Service[ServiceCount] = new InetService(name, protocol, port);
                ServiceCount++;
            }

        }
        catch (EOFException e) {
            return;
        }
        catch (IOException e) {
            // Any other I/O failure is rethrown unchecked, together with the line number reached.
            throw new RuntimeException("error reading service file \"" + ServiceFile.getName() + "\" " +
                                       "in line " + line);
        }
        finally {
            try {
                in.close();
            }
            catch (IOException ignored) {
            }
        }
    }

    /**
     * Search the service table for entries where the <code>name</code> field matches the argument 
     * <code>s</code>. This method returns <code>null</code> if no service has that name 
     * and it returns every service entry registered under this name.
     * Case-insensitive comparison is applied by this method.
     * According to 'isNumeric()' <code>s</code> may be either the service name or the service id.
     * In case of attempting to look up a service using an "out-of-service"
     * id (i.e. below 0 or above 65535), you receive an IllegalArgumentException.
     * The same holds, if the service id is syntactically incorrect.
     *
     * @param s the service name or the service id.
     * @exception IllegalArgumentException invalid argument given.
     */
    public static InetService[] getAllByName(String s) {
        // Two passes over the table. The first counts matches in j and remembers the last matching
        // index in k; the second copies them in table order and stops at k. Matches at slots 2 and
        // 5 give j = 2, k = 5.
        int i, j, k;

        // check for empty identifiers
        if (s == null)
            throw new IllegalArgumentException("no service name given");

        // Table names are lower case, so lower-casing the query makes the search case-insensitive.
        String name = s.trim().toLowerCase();
        if (name.equals(""))
            throw new IllegalArgumentException("empty service name given");

        // check for numeric identifiers ...
        if (isNumeric(name))
            try {
                i = Integer.parseInt(name);
                return getAllByPort(i);
            }
            catch (NumberFormatException e) {
                throw new IllegalArgumentException("illegal service id \"" + s + "\"");
            }

        // search table ...
        for (i = j = 0, k = 0; i < ServiceCount; i++)
            if (Service[i].Name.equals(name)) {
                j++;
                k = i;
            }

        // No match yields null, never an empty array.
        if (j == 0)
            return null;

        InetService[] services = new InetService[j];
        for (int l = j = 0; l <= k; l++)
            if (Service[l].Name.equals(name))
                services[j++] = Service[l];

        return services;
    }

    /**
     * Search the service table for entries where the <code>port</code> field matches the
     * specified port number. This method returns <code>null</code> if there's no service
     * using that port and it returns every service entry matching that port.
     *
     * @param i the port number.
     * @exception IllegalArgumentException invalid port number given.
     */
    public static InetService[] getAllByPort(int i) {
        // Same two-pass scheme as getAllByName. Every entry using the port is returned, whatever
        // its protocol.
        int j, k, l;

        if (i < 0 || i > 65535)
            throw new IllegalArgumentException("illegal port number (" + i + ")");

        for (j = k = 0, l = 0; j < ServiceCount; j++)
            if (Service[j].Port == i) {
                k++;
                l = j;
            }

        if (k == 0)
            return null;

        InetService[] services = new InetService[k];
        for (int il = k = 0; il <= l; il++)
            if (Service[il].Port == i)
                services[k++] = Service[il];

        return services;
    }

    /**
     * Search the service table for an entry where the <code>name</code> field
     * matches the argument <code>s</code>. This method returns <code>null</code> 
     * if no service has that name and it returns the service entry registered under 
     * this name. Case-insensitive comparison is applied by this method.
     * According to 'isNumeric()' <code>s</code> may be either the service name or the service id.
     * In case of attempting to look up a service using an "out-of-service"
     * id (i.e. below 0 or above 65535), you receive an IllegalArgumentException. 
     * The same holds, if the service id is syntactically incorrect. If more than one entry in
     * the service table matches a given service name this method returns the first one.
     * When retrieving every entry the better alternative is to call the method 'getAllByName'.
     *
     * @param s the id or name of the service
     * @exception IllegalArgumentException illegal character detected
     */
    public static InetService getByName(String s) {
        // Entries are searched in file order, so the first matching line wins, whatever its
        // protocol.
        int i;

        // check for empty identifiers
        if (s == null)
            throw new IllegalArgumentException("no service name given");

        String name = s.trim().toLowerCase();
        if (name.equals(""))
            throw new IllegalArgumentException("empty service name given");

        // check for numeric identifiers ...
        if (isNumeric(name))
            try {
                i = Integer.parseInt(name);
                return getByPort(i);
            }
            catch (NumberFormatException e) {
                throw new IllegalArgumentException("illegal service id \"" + s + "\"");
            }

        // search table ...
        for (i = 0; i < ServiceCount; i++)
            if (Service[i].Name.equals(name))
                return Service[i];

        return null;
    }

    /**
     * Search the service table for an entry where the <code>name</code> field
     * matches the argument <code>s</code> and which uses the given protocol.
     * This method returns <code>null</code> if no such service exists.
     * Case-insensitive comparison is applied by this method.
     * According to 'isNumeric()' <code>s</code> may be either the service name or the service id.
     * In case of attempting to look up a service using an "out-of-service"
     * id (i.e. below 0 or above 65535), you receive an IllegalArgumentException. 
     * The same holds, if the service id is syntactically incorrect or the protocol id is unknown.
     * If more than one entry in the service table matches, this method returns the first one.
     *
     * @param s the id or name of the service
     * @param p the id of the IP protocol
     * @exception IllegalArgumentException illegal character detected
     */
    public static InetService getByName(String s, int p) {
        // The protocol id is checked before a numeric argument is dispatched, so an unknown
        // protocol fails even when the port is registered.
        int i;

        // check for valid service names
        if (s == null)
            throw new IllegalArgumentException("no service name given");

        String name = s.trim().toLowerCase();
        if (name.equals(""))
            throw new IllegalArgumentException("empty service name given");

        // check for valid protocol id
        if (!InetProtocol.isValid(p))
            throw new IllegalArgumentException("unknown protocol no. " + p);

        // check for numeric identifiers ...
        if (isNumeric(name))
            try {
                i = Integer.parseInt(name);
                return getByPort(i, p);
            }
            catch (NumberFormatException e) {
                throw new IllegalArgumentException("illegal service id \"" + s + "\"");
            }

        // search table ...
        for (i = 0; i < ServiceCount; i++)
            if (Service[i].Name.equals(name) && Service[i].Protocol == p)
                return Service[i];

        return null;
    }

    /**
     * Search the service table for an entry where the <code>port</code> field matches the
     * specified port number. This method returns <code>null</code> if there's no service
     * registered using that port number. If more than one entry in
     * the service table matches a given port number this method returns the first one.
     * When retrieving every entry the better alternative is to call the method 'getAllByPort'
     *
     * @param i the port number
     * @exception IllegalArgumentException invalid port number given.
     */
    public static InetService getByPort(int i) {
        if (i < 0 || i > 65535)
            throw new IllegalArgumentException("illegal port number (" + i + ")");

        // Returns the first entry in file order that uses this port, whatever its protocol.
        for (int j = 0; j < ServiceCount; j++)
            if (Service[j].Port == i)
                return Service[j];

        return null;
    }

    /**
     * Search the service table for an entry where the <code>port</code> field matches the
     * specified port number and which uses the given protocol. This method returns
     * <code>null</code> if there's no such service. If more than one entry in
     * the service table matches, this method returns the first one.
     *
     * @param i the port number.
     * @param p the protocol id.
     * @exception IllegalArgumentException invalid port number or protocol id given.
     */
    public static InetService getByPort(int i, int p) {
        int j;

        if (i < 0 || i > 65535)
            throw new IllegalArgumentException("illegal port number (" + i + ")");

        if (!InetProtocol.isValid(p))
            throw new IllegalArgumentException("unknown protocol no. " + p);

        for (j = 0; j < ServiceCount; j++)
            if (Service[j].Port == i && Service[j].Protocol == p)
                return Service[j];

        return null;
    }

    /**
     * Check for strings to be numeric.<br>
     * Leading and trailing white-spaces are ignored.
     *
     * @param s the string to be checked
     * @return <code>true</code> if given string contains digits only
     */
    public static final boolean isNumeric(String s) {
        // No sign is accepted, so "-1" is not numeric and the lookup methods search for it as a
        // name instead.
        if (s == null || (s = s.trim()).equals(""))
            return false;

        int i = 0, length = s.length();
        try {
            // expectNumChars either returns the end index or throws, so the comparison with length
            // holds whenever it returns.
            if ((i = expectNumChars(s, i, length)) != length)
                return false;
        }
        catch (IllegalArgumentException ignored) {
            return false;
        }

        return true;
    }

    /**
     * Check for strings to be symbolic. The string must consist of
     * alpha-numeric characters only.<br>
     * Leading and trailing white-spaces are ignored.
     *
     * @param s the string to be checked
     * @return <code>true</code> if given string is a valid service name
     */
    public static final boolean isSymbolic(String s) {
        // Only A-Z, a-z and characters that Character.isDigit accepts pass.
        if (s == null || (s = s.trim()).equals(""))
            return false;

        int i = 0, length = s.length();
        try {
            if ((i = expectAlphaNumChars(s, i, length)) != length)
                return false;
        }
        catch (IllegalArgumentException ignored) {
            return false;
        }

        return true;
    }

    /**
     * Checks whether the specified service id is valid. For doing this the
     * service table will be searched for this port number no matter to which
     * protocol it refers. If you really want to check for a port/protocol
     * combination use <code>isValid(i, p)</code>.
     *
     * @param i the number of the port.
     * @return <code>true</code> if service port id is valid.
     */
    public static boolean isValid(int i) {
        if (i < 0 || i > 65535)
            return false;

        int j = 0;
        // A match under any protocol counts.
        for (j = 0; j < ServiceCount; j++)
            if (Service[j].Port == i)
                return true;

        return false;
    }

    /**
     * Checks whether the specified service port/protocol combination is valid.
     *
     * @param i the port number.
     * @param j the protocol id.
     * @return <code>true</code> if this port record entry is valid.
     */
    public static boolean isValid(int i, int j) {
        int k;
        if (i < 0 || i > 65535)
            return false;

        if (!InetProtocol.isValid(j))
            return false;

        for (k = 0; k < ServiceCount; k++)
            if (Service[k].Port == i && Service[k].Protocol == j)
                return true;

        return false;
    }

    /**
     * Check whether the specific service name is known. Case-insensitive
     * comparision is applied to the search strings.
     *
     * @param s service name (or id) to be searched for.
     * @return <code>true</code> if this service id is known.
     */
    public static boolean isValid(String s) {
        int i;

        // check for empty identifiers
        if (s == null)
            return false;

        String name = s.trim().toLowerCase();
        if (name.equals(""))
            return false;

        // check for numeric identifiers ...
        if (isNumeric(name))
            try {
                // Null and empty input return false, but an all-digit string too large for an int
                // throws instead.
                i = Integer.parseInt(name);
                return isValid(i);
            }
            catch (NumberFormatException e) {
                throw new IllegalArgumentException("illegal service id \"" + s + "\"");
            }

        // search table ...
        for (i = 0; i < ServiceCount; i++)
            if (Service[i].Name.equals(name))
                return true;

        return false;
    }

    /**
     * Check whether the specific service name/protocol combination is known. Case-insensitive
     * comparision is applied to the search strings.
     *
     * @param s service name (or id) to be searched for.
     * @param p protocol id to be searched.
     * @return <code>true</code> if this service id is known.
     */
    public static boolean isValid(String s, int p) {
        int i;

        // check for valid service names
        if (s == null)
            return false;

        String name = s.trim().toLowerCase();
        if (name.equals(""))
            return false;

        // check for valid protocol id
        if (!InetProtocol.isValid(p))
            return false;

        // check for numeric identifiers ...
        if (isNumeric(name))
            try {
                i = Integer.parseInt(name);
                return isValid(i, p);
            }
            catch (NumberFormatException e) {
                throw new IllegalArgumentException("illegal service id \"" + s + "\"");
            }

        // search table ...
        for (i = 0; i < ServiceCount; i++)
            if (Service[i].Name.equals(name) && Service[i].Protocol == p)
                return true;

        return false;
    }

    /**
     * Return the symbolic name of the service with the specified port number. This method
     * is a kind of "reverse lookup" for services. Because 'nameOf()' returns only one service entry
     * matching the given port number you have to call 'getAllByPort()' to get all matching
     * service entries if the specified port number is used for more than one service.
     *
     * @param i the no. of the port
     * @return the symbolic name of the service.
     * @exception IllegalArgumentException illegal port number or no service found
     */
    public static String nameOf(int i) {
        if (i < 0 || i > 65535)
            throw new IllegalArgumentException("illegal port number " + i);

        for (int j = 0; j < ServiceCount; j++)
            if (Service[j].Port == i)
                return Service[j].Name;

        // Unlike getByPort, a missing entry throws rather than returning null.
        throw new IllegalArgumentException("no service found for port no. " + i);
    }

    /**
     * Return the symbolic name of the service with the given port/protocol combination.
     * This method is a kind of "reverse lookup" for services. Because 'nameOf()' returns only
     * one service entry matching this given arguments you have to call 'getAllByPort()' to get
     * all matching service entries in case more than one service is using the specified port number
     * in combination with the given protocol.
     *
     * @param i the no. of the port
     * @param j the no. of the protocol
     * @return the symbolic name of the service.
     * @exception IllegalArgumentException illegal number or no service found
     */
    public static String nameOf(int i, int j) {
        if (i < 0 || i > 65535)
            throw new IllegalArgumentException("illegal port number (" + i + ")");

        if (!InetProtocol.isValid(j))
            throw new IllegalArgumentException("illegal protocol id " + j);

        for (int k = 0; k < ServiceCount; k++)
            if (Service[k].Port == i && Service[k].Protocol == j)
                return Service[k].Name;

        throw new IllegalArgumentException("no service found for port no. " + i);
    }

    /**
     * Return the no. of the port for a given service name. This call is
     * not case-sensitive.<br>
     * In case the argument is numeric the method returns this value.
     * Else it searches the service table for an entry with an matching name.<br>
     * If no entry matches the given name, an IllegalArgumentException is thrown. Otherwise
     * it returns the number of the port used by this service.
     *
     * @param s the id or name of the service
     * @exception IllegalArgumentException illegal service no. detected
     */
    public static int portOf(String s) {
        // check for empty identifiers
        if (s == null)
            throw new IllegalArgumentException("no service name given");

        String name = s.trim().toLowerCase();
        if (name.equals(""))
            throw new IllegalArgumentException("empty service name given");

        // check for numeric identifiers ...
        if (isNumeric(name))
            try {
                // A numeric argument is returned as parsed, without consulting the table, unlike
                // portOf(String, int), which requires a registered port/protocol pair.
                return Integer.parseInt(name);
            }
            catch (NumberFormatException e) {
                throw new IllegalArgumentException("illegal service id \"" + s + "\"");
            }

        // search service table
        for (int j = 0; j < ServiceCount; j++)
            if (Service[j].Name.equals(name))
                return Service[j].Port;

        throw new IllegalArgumentException("unknown service \"" + s + "\"");
    }

    /**
     * Return the no. of the port for a given service name and protocol id.
     * This call is not case-sensitive.<br>
     * In case the service argument is numeric the method returns this value
     * if the port/protocol combination is registered.
     * Else it searches the service table for an entry with an matching name.<br>
     * If no entry matches the given name, an IllegalArgumentException is thrown.
     * Otherwise it returns the number of the port used by this service.<br>
     * If there's more than one service entry with this name and protocol,
     * the port number of the first one is returned. When retrieving every entry
     * the better alternative is to call the method 'getAllByName()'.
     *
     * @param s the id or name of the service
     * @param p the id of the IP protocol
     * @exception IllegalArgumentException illegal service no. detected
     */
    public static int portOf(String s, int p) {
        int i;

        // check for empty identifiers
        if (s == null)
            throw new IllegalArgumentException("no service name given");

        String name = s.trim().toLowerCase();
        if (name.equals(""))
            throw new IllegalArgumentException("empty service name given");

        // check for valid protocol id
        if (!InetProtocol.isValid(p))
            throw new IllegalArgumentException("unknown protocol id (" + p + ")");

        // check for numeric identifiers ...
        if (isNumeric(name)) {
            try {
                i = Integer.parseInt(name);
                if (isValid(i, p))
                    return i;
            }
            catch (NumberFormatException ignored) {
            }

            // Reached both for digit strings too large for an int and for ports not registered
            // with this protocol.
            throw new IllegalArgumentException("illegal service id \"" + s + "\"");
        }

        // search service table
        for (int j = 0; j < ServiceCount; j++)
            if (Service[j].Name.equals(name) && Service[j].Protocol == p)
                return Service[j].Port;

        throw new IllegalArgumentException("unknown service \"" + s + "\" using protocol \"" +
                                           InetProtocol.nameOf(p) + "\"");
    }

    /**
     * Return the symbolic name of the service.
     *
     * @return symbolic name of the service.
     */
    public String getName() {
        return Name;
    }

    /**
     * Return the port number this service is using.
     *
     * @return the number of the IP port for this service.
     */
    public int getPort() {
        return Port;
    }

    /**
     * Return the IP protocol identifier used by this service.
     *
     * @return IP protocol identifier.
     */
    public int getProtocol() {
        return Protocol;
    }

    /**
     * Returns a string object representing the service.
     *
     * @return the service as a string.
     */
    public String toString() {
        return Name + " (" + Port + "/" + InetProtocol.nameOf(Protocol) + ")";
    }

    // returns the end index if s[i..j) contains alpha-numeric characters only
    static final int expectAlphaNumChars(String s, int i, int j) {
        // An empty range throws instead of returning i, so callers treat empty input as invalid.
        // On success the result is always j.
        if (i >= j)
            throw new IllegalArgumentException("no alpha-numeric character found");
        for (; i < j; i++) {
            char c = s.charAt(i);
            if ((c >= 'A' && c <= 'Z') || Character.isDigit(c) || (c >= 'a' && c <= 'z'))
                continue;
            throw new IllegalArgumentException("unexpected character encountered");
        }

        return i;
    }

    // returns the end index if s[i..j) contains digits only
    static final int expectNumChars(String s, int i, int j) {
        // An empty range throws, just as in expectAlphaNumChars.
        if (i >= j)
            throw new IllegalArgumentException("no numeric character found");
        for (; i < j; i++)
            if (!Character.isDigit(s.charAt(i)))
                throw new IllegalArgumentException("non-numeric character encountered");

        return i;
    }


}
