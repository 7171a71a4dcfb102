/*
 * Answers a locate request by looking up directory users whose names match the search term,
 * picking each match's newest cached location, and replying in the chat with one line per user.
 * Matches whose newest location has TRACK precision and numeric coordinates are also collected as
 * UserLocation entries. createMapFile writes them into an HTML page under the temp directory that
 * draws them on a Google map, and process sends back the page's URL. That page's script keeps a
 * marker comment line. The static updateMapFile later rewrites the page through a .part copy to
 * add a colored marker for a fresh location just above that line. The static formatting helpers
 * are used by both paths.
 */
package org.renratro.imbotcmds;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.messages.complextypes.LocationInformation;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.GeoLocationInfo;
import org.renratro.sipximbot.IMBot;
import org.renratro.sipximbot.IMContext;
import org.renratro.sipximbot.IMUser;
import org.renratro.sipximbot.ImbotConfiguration;
import org.renratro.sipximbot.Localizer;

public class Locate extends ImbotCommand {
    // Precision value of a location that is shown on the map
    public static String PRECISION_MAX = "TRACK";
    // The search term for the users to locate
    private String m_locateTerm;
    /**
     * The requester's IM identity, passed together with the map file name to the locate poke list
     * of each location-providing target.
     */
    private IMUser   m_imUser;

    /**
     * Upper bound on the matches processed per request; with 30 matches only the first 26 are
     * looked up, and a too_many_matches notice follows the per-user replies.
     */
    private static int MAX_MATCHES = 26;
    /**
     * Text searched for line by line in an existing map; createMapFile writes it inside a script
     * comment, and updateMapFile inserts new markers just before that line while keeping the line
     * itself.
     */
    private static String INSERT_MARKER = "INSERT-MARKER-HERE"; // Inserted into the Google map

    /**
     * Pattern expected for location timestamps: day-month-year, 24-hour time, then a numeric zone
     * offset such as +0100.
     */
    private static SimpleDateFormat sFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");

    // Format a location name into a string suitable for i18n
    public static String i18nLocationName(String street, String neighborhood, String city,
            String country, Locale locale) {

        String retString = new String();
        // Chinese locales list the parts from largest to smallest, country first; all others go
        // from street to country. Null parts are skipped, and each kept part is followed by ", ".
        if (locale != null && locale.getLanguage().equalsIgnoreCase("zh")) {
            if (country != null) {
                retString += country + ", ";
            }
            if (city != null) {
                retString += city + ", " ;
            }
            if (neighborhood != null) {
                retString += neighborhood + ", ";
            }
            if (street != null) {
                retString += street + ", ";
            }
        } else {
            if (street != null) {
                retString += street + ", ";
            }
            if (neighborhood != null) {
                retString += neighborhood + ", ";
            }
            if (city != null) {
                retString += city + ", " ;
            }
            if (country != null) {
                retString += country + ", ";
            }
        }
        int strsize = retString.length();
        // Drops the trailing ", ": street "Main St", no neighborhood, city "Springfield" and
        // country "US" give "Main St, Springfield, US" in English and "US, Springfield, Main St"
        // for zh; with every part null the result is empty.
        if (strsize > 2) {
            retString = retString.substring(0, strsize-2); // Snip the end comma
        } else {
            retString = "";
        }
        return retString;
    }

    // Parse a date string passed in location info and return it as a date
    public static Date parseLocationDate(String date) {
        // Return a Date object for the passed date string
        return sFormatter.parse(date, new ParsePosition(0));
    }

    // Given a FullUser and a location date name, format the name using the user locale
    public static String i18nLocationDate(Date rawDate, FullUser user) {
        // Return a localized date
        return IMBot.formatDateTime(rawDate, user.getLocale());
    }

    // Given a strings for a user's name and number, create a standardized label for the user
    public static String formatUserLabel(String userName, String userExtn) {
        // Example: "Sales Desk" and "201" give "Sales Desk (201)"; null inputs appear as the text
        // "null".
        return (userName + " (" +
                userExtn + ")");
    }

    // Define a class to describe a user's location for map display
    private class UserLocation {
        String locationTitle;  // Title for the location
        /**
         * Already checked by formatCoordinates and reduced to numeric "lat,lng" text, so it is
         * written into the map script without escaping.
         */
        String locationCoord;  // Location coordinates as latitude,longitude
        /**
         * Name and date arrive already localized, through i18nLocationName and i18nLocationDate in
         * process; they are escaped only when written into the page.
         */
        String locationName;   // Location name by address
        String locationDate;   // Location last refresh date

        public UserLocation(String locnTitle, String locnCoord, String locnName, String locnDate) {
            locationTitle = locnTitle;
            locationCoord = locnCoord;
            locationName = locnName;
            locationDate = locnDate;
        }

        public String getLocationTitle() { return locationTitle; }
        public String getLocationCoord() { return locationCoord; }
        public String getLocationName() { return locationName; }
        public String getLocationDate()  { return locationDate; }
    }

    // Default constructor
    public Locate(FullUser user, Localizer localizer, IMContext context, IMUser imUser) {
        super(user, localizer);
        m_imUser = imUser;
        // The search term is read once here; process does nothing at all when it is null.
        m_locateTerm = context.getLocateTerm();
    }

    // Escape characters that are unsafe in the map HTML and its script strings
    private static String escapeHtml(String originalString) {
        // Backslashes are doubled first so that the backslashes added for CR and LF are not
        // doubled again. CR and LF become \r and \n escapes so each value stays on one line inside
        // the single-quoted script strings. & is replaced before < and > so their entities are not
        // escaped twice, and single quotes are replaced so they cannot end those strings.
        return originalString.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39");
    }

    // Format latitude and longitude as numeric map coordinates, or return null if they are not numbers
    private static String formatCoordinates(String latitude, String longitude) {
        // Either part missing means there are no coordinates to show.
        if (latitude == null || longitude == null) {
            return null;
        }
        try {
            // Surrounding whitespace is trimmed; text such as "abc" throws NumberFormatException,
            // caught below, so the caller gets null.
            double lat = Double.parseDouble(latitude.trim());
            double lng = Double.parseDouble(longitude.trim());
            // Double.parseDouble accepts "NaN" and "Infinity", so those values are turned away
            // here.
            if (Double.isNaN(lat) || Double.isInfinite(lat) || Double.isNaN(lng) || Double.isInfinite(lng)) {
                return null;
            }
            // Re-rendering through Double.toString puts only digits, sign, point and exponent into
            // the script: " 45.50" and "-73.6" give "45.5,-73.6".
            return Double.toString(lat) + "," + Double.toString(lng);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Update an existing map with locate information included
    public static void updateMapFile(String mapFilename, String locationTitle,
            LocationInformation locationInfo, String locDate, IMUser.UserPresence userPresence,
            String userStatus, Locale locale) {
        // A null map name means there is no map to update, so nothing happens.
        if (mapFilename != null) {
            String origFileName = ImbotConfiguration.getTempDirectory() + mapFilename;
            // The updated page is built in a sibling .part file and swapped in afterwards, so the
            // original is never rewritten while it is being read.
            String tempFileName = origFileName+".part";
            // Open the specified file location or exit
            File origFile = new File(origFileName);
            File tempFile = new File(tempFileName);
            // Coordinates are checked before any file is opened; if they are not numbers the
            // method returns and the map stays as it was.
            String locationCoord = formatCoordinates(String.valueOf(locationInfo.getLatitude()),
                    String.valueOf(locationInfo.getLongitude()));
            if (locationCoord == null) {
                return;
            }
            // A map file that no longer exists is ignored.
            if (origFile.exists()) {
                // Calculate the new marker
                BufferedWriter bwFile = null;
                BufferedReader brFile = null;
                // Info window text: title, status, localized address and date, each escaped,
                // joined by <br>.
                String locationWindow = escapeHtml(locationTitle)                   + "<br>"
                                      + escapeHtml(userStatus)                      + "<br>"
                                      + escapeHtml(i18nLocationName(
                                                    locationInfo.getStreet(),
                                                    locationInfo.getNeighborhood(),
                                                    locationInfo.getCity(),
                                                    locationInfo.getCountry(),
                                                    locale
                                                   ))                               + "<br>"
                                      + escapeHtml(locDate)
                                      ;
                // Set the correct marker
                String marker;
                // Marker image follows presence: green when available, yellow when away, and the
                // plain marker image for every other value.
                switch (userPresence) {
                case AVAILABLE:
                    marker = "http://maps.google.com/mapfiles/marker_green.png";
                    break;
                case AWAY:
                    marker = "http://maps.google.com/mapfiles/marker_yellow.png";
                    break;
                default:
                    marker = "http://maps.google.com/mapfiles/marker.png";
                    break;
                }
                try {
                    // Any open or I/O failure returns quietly, leaving the original page in place;
                    // the finally block closes whatever was opened.
                    FileReader fr = new FileReader(origFileName);
                    brFile = new BufferedReader(fr);
                    FileWriter fw = new FileWriter(tempFileName);
                    bwFile = new BufferedWriter(fw);
                    // Read each line from the input file and search for the INSERT-MARKER tag
                    for (String nextLine = brFile.readLine();
                            nextLine != null;
                            nextLine = brFile.readLine()) {
                        // If we find the tag, write this new marker, then write the read line
                        if (nextLine.contains(INSERT_MARKER)) {
                            // The new marker block goes before the INSERT_MARKER line, so it runs
                            // inside initialize() and extends the bounds; zIndex 2 draws it above
                            // the zIndex 1 markers written by createMapFile.
                            bwFile.write(
                                  "  var latlng = new google.maps.LatLng(" + locationCoord + ");"
                                                                                                                       + "\n"
                                + "  bounds.extend(latlng); boundCount++;"
                                                                                                                       + "\n"
                                + "  var marker=new google.maps.Marker({"                                              + "\n"
                                + "              position:latlng,"                                                     + "\n"
                                + "              title:'" + escapeHtml(locationTitle) + "',"                           + "\n"
                                + "              zIndex:2,"                                                            + "\n"
                                + "              });"                                                                  + "\n"
                                + "  marker.setIcon('" + marker + "');"                                                + "\n"
                                + "  marker.setMap(map);"                                                              + "\n"
                                + "  google.maps.event.addListener(marker, 'click', function () "
                                + "{ iw.content = '" + locationWindow + "'; iw.open(map, this); });"
                                                                                                         + "\n" + "\n"
                            );
                        }
                        // Every input line is copied, the marker line included, so the next update
                        // can find the marker again.
                        bwFile.write(nextLine + "\n");
                    }
                    // Replace the original file with the updated one, once both are closed
                    brFile.close();
                    // Both streams are closed before the swap so the .part file is complete; the
                    // finally block closes them again, which BufferedReader and BufferedWriter
                    // allow.
                    bwFile.close();
                    // The original is deleted first so the rename can take its name, keeping the
                    // page at the same path.
                    origFile.delete();
                    tempFile.renameTo(origFile);
                } catch (FileNotFoundException e) {
                    return;
                } catch (IOException e) {
                    return;
                }
                finally {
                    try {
                        if (brFile != null) {
                            brFile.close();
                        }
                        if (bwFile != null) {
                            bwFile.close();
                        }
                    } catch (IOException e) {}
                }
            }
        }
    }

    // Create a map file with location information included
    private boolean createMapFile(String mapFilename, String locateTerm,
            ArrayList<UserLocation> userLocations) {
        BufferedWriter bw = null;
        // Page title is the localized locate_help_1 text plus the search term, escaped because
        // both end up in HTML.
        String htmlTitle = escapeHtml(localize("locate_help_1") + " " + locateTerm);
        // The heading names the requesting user as "display name (user name)".
        String userTitle = escapeHtml(formatUserLabel(m_user.getDisplayName(), m_user.getUserName()));
        // The key is placed into the script URL as it is.
        String googleMapKey = ImbotConfiguration.get().getGoogleMapKey();

        try {
            // The page is written straight under the temp directory, using the name chosen in
            // process. The header opens initialize(), creates the bounds and a marker counter, and
            // centers the map on the first location at zoom 18. userLocations must therefore hold
            // at least one entry, which process ensures before calling.
            FileWriter fw = new FileWriter(ImbotConfiguration.getTempDirectory() + mapFilename);
            bw = new BufferedWriter(fw);

            // Create HTML header
            bw.write(
                  "<!DOCTYPE html>"                                                                             + "\n"
                + "<html>"                                                                                      + "\n"
                + "<head>"                                                                                      + "\n"
                + "<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">"                    + "\n"
                + "<style type=\"text/css\">"                                                                   + "\n"
                + "      html { height: 100% }"                                                                 + "\n"
                + "      body { height: 100%; overflow:hidden }"                                                + "\n"
                + "      #googleMap { height: 100% }"                                                           + "\n"
                + "</style>"                                                                                    + "\n"
                + "<title>" + htmlTitle + "</title>"                                                            + "\n"
                + "<h1>" + userTitle + " - "+ htmlTitle + "</h1>"                                               + "\n"
                + "</head>"                                                                                     + "\n"
                + "<script src=\"https://maps.googleapis.com/maps/api/js?key="
                                + googleMapKey +"&sensor=false\">"                                              + "\n"
                + "</script>"                                                                                   + "\n"
                + "<script>"                                                                                    + "\n"
                + "function initialize()"                                                                       + "\n"
                + "{"                                                                                           + "\n"
                + "  var bounds = new google.maps.LatLngBounds();"                                              + "\n"
                + "  var boundCount = 0;"                                                                       + "\n"
                + "  var mapProp = {"                                                                           + "\n"
                + "    center:new google.maps.LatLng(" + userLocations.get(0).getLocationCoord() + "),"         + "\n"
                + "    zoom:18,"                                                                                + "\n"
                + "    mapTypeId:google.maps.MapTypeId.ROADMAP"                                                 + "\n"
                + "  };"                                                                                        + "\n"
                + "  var map=new google.maps.Map(document.getElementById(\"googleMap\"),mapProp);"              + "\n"
                + "  var iw = new google.maps.InfoWindow({ content: '' });"                                     + "\n"
                + ""                                                                                            + "\n"
            );

            // Output location information for each user that's provided a location
            for (UserLocation userLocation : userLocations) {
                // Each location gets a white marker at zIndex 1 and a click handler that loads its
                // title, address and date into the one shared info window.
                String locationWindow = escapeHtml(userLocation.getLocationTitle()) + "<br>"
                                      + escapeHtml(userLocation.getLocationName()) + "<br>"
                                      + escapeHtml(userLocation.getLocationDate())
                                      ;
                // Every block redeclares latlng and marker with var, which JavaScript allows, so
                // each block simply reuses the same names.
                bw.write(
                      "  var latlng = new google.maps.LatLng(" + userLocation.getLocationCoord() + ");" 
                                                                                                       + "\n"
                    + "  bounds.extend(latlng); boundCount++;"
                                                                                                       + "\n"
                    + "  var marker=new google.maps.Marker({"                                            + "\n"
                    + "              position:latlng,"                                                   + "\n"
                    + "              title:'" + escapeHtml(userLocation.getLocationTitle()) + "',"       + "\n"
                    + "              zIndex:1,"                                                          + "\n"
                    + "              });"                                                                + "\n"
                    + "  marker.setIcon('" + "http://maps.google.com/mapfiles/marker_white.png" + "');"  + "\n"
                    + "  marker.setMap(map);"                                                            + "\n"
                    + "  google.maps.event.addListener(marker, 'click', function () "
                    + "{ iw.content = '" + locationWindow + "'; iw.open(map, this); });"
                                                                                       + "\n" + "\n"
                );
            }

            // Create the footer and write the finished map file
            bw.write(
                  "// " + INSERT_MARKER                                                                      + "\n"
                                                                                                             + "\n"
                + "  if (boundCount > 1) { map.fitBounds(bounds); }"                                          + "\n"
                + "}"                                                                                           + "\n"
                + ""                                                                                            + "\n"
                + "google.maps.event.addDomListener(window, 'load', initialize);"                               + "\n"
                + "</script>"                                                                                   + "\n"
                + "</head>"                                                                                     + "\n"
                                                                                                                + "\n"
                + "<body>"                                                                                      + "\n"
                + "<div id=\"googleMap\" style=\"width:100%; height:100%\"></div>"                              + "\n"
                                                                                                                + "\n"
                + "</body>"                                                                                     + "\n"
                + "</html>"
            );

        } catch (FileNotFoundException e) {
            // Failing to open or write the file returns false, and process then sends no link.
            return false;
        } catch (IOException e) {
            return false;
        }
        finally {
            try {
                if (bw != null) {
                    // Flushing in finally pushes the buffered text to disk; an error while
                    // flushing or closing also makes the method return false.
                    bw.flush();
                    bw.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    // Locate one or more users by generating a Google map file
    // Create the map file based on the configuration directory and a specific filename for reference
    public void process(Chat chat) {
        // Without a search term the command sends no reply.
        if (m_locateTerm != null) {
            Vector<DirUser> dirVector = findByName(m_locateTerm);
            // An empty directory match gives a single no_matches reply and no map.
            if (dirVector.size() == 0) {
                sendResponse(chat, localize("no_matches"));
            } else {
                ArrayList<UserLocation> userLocations = new ArrayList<UserLocation>();
                String locationCenter = "";
                // The name joins the requester's user name with the current time in milliseconds,
                // such as "scsimbot.201-1234567890123". It is built before the loop because it is
                // also handed to location-providing targets.
                String mapFilename = "scsimbot." + m_user.getUserName() +
                        "-" + Long.toString (Calendar.getInstance().getTime().getTime());
                int match_count = dirVector.size();
                // Only the first MAX_MATCHES entries of the search result are processed; the rest
                // are dropped.
                boolean too_many = (match_count > MAX_MATCHES);
                if (too_many) {
                    match_count = MAX_MATCHES;
                }

                // For all the matching users, build a map point reference for the map file
                for (int i=0; i < match_count; i++) {
                    // The directory number is mapped to an IM id; a target with no IM user has no
                    // cached locations and is reported as locate_none.
                    DirUser targetUser = dirVector.get(i);
                    String locTitle = formatUserLabel(targetUser.m_fullName, targetUser.m_number);
                    String targetJid = mapSipToImId(targetUser.m_number);
                    IMUser targetImUser = getImUserByJid(targetJid);
                    // The list of cached locations of the target user
                    List<GeoLocationInfo> allLocations = null;
                    // If possible, tell the client to update its location automatically
                    if (targetImUser != null) {
                        // Only clients that provide locations are asked to refresh and are given
                        // this requester and map name; the reply below still uses the locations
                        // cached at this moment.
                        if (targetImUser.isLocationProvider()) {
                            // Ask the client to refresh its location now
                            targetImUser.sendLocateNowNotification();
                            // Register that this user wants this client to refresh location
                            targetImUser.addToLocatePokeList(m_imUser, mapFilename);
                        }
                        // See if we have a cached value for the location
                        allLocations = targetImUser.getKnownLocations();
                    }
                    // No IM user, or no cached locations, gives the locate_none reply for this
                    // match.
                    if (allLocations == null || allLocations.isEmpty()) {
                        sendResponse(chat, locTitle + " " + localize("locate_none"));
                    } else {
                        // Find the most recent of the known locations
                        Date locDate = null;
                        String locLati = "";
                        String locLong = "";
                        String locPrcs = "";
                        String locName = "";
                        // Timestamps that do not parse come back null and are skipped; a strictly
                        // later timestamp replaces the kept values, so on a tie the earlier entry
                        // in the list wins.
                        for (GeoLocationInfo location : allLocations) {
                            Date newDate = parseLocationDate(location.getTimestamp());
                            if (newDate != null) {
                                if (locDate == null || locDate.before(newDate)) {
                                    locDate = newDate;
                                    locLati = location.getLatitude();
                                    locLong = location.getLongitude();
                                    locPrcs = location.getPrecision();
                                    locName = i18nLocationName(
                                                location.getStreet(),
                                                location.getNeighborhood(),
                                                location.getCity(),
                                                location.getCountry(),
                                                m_user.getLocale()
                                              );
                                }
                            }
                        }
                        // Final check to be sure that we have a valid location before proceeding
                        if (locDate == null) {
                            // Reached when none of the cached timestamps parsed, so there is no
                            // address or date to report.
                            sendResponse(chat, locTitle + " " + localize("locate_not_max"));
                        } else {
                            String respCoordinates = formatCoordinates(locLati, locLong);
                            String i18nDate = i18nLocationDate(locDate, m_user);

                            // Only TRACK precision with numeric coordinates is put on the map; any
                            // other location still gets a text reply with its address and date.
                            if (locPrcs.equals(PRECISION_MAX) && respCoordinates != null) {
                                // If the location is precise, add it to the map
                                userLocations.add(
                                        new UserLocation(locTitle, respCoordinates, locName, i18nDate)
                                );

                                // Send the results and center the map on the first user found
                                sendResponse(chat, locTitle + " = " + locName + ": " + i18nDate);
                                if (locationCenter.length() == 0) {
                                    locationCenter = respCoordinates;
                                }
                            } else {
                                sendResponse(chat,
                                        locTitle + " " +
                                        localize("locate_not_max") + " = " +
                                        locName + ": " + i18nDate
                                );
                            }
                        }
                    }
                }

                // If this was too many matches, let the user know
                if (too_many) {
                    // too_many_matches is used as a format string, and its placeholder receives
                    // the limit, 26.
                    sendResponse(chat,
                            String.format(localize("too_many_matches"), Integer.toString(MAX_MATCHES)));
                }


                // Finally, assuming we have at least one user location, create a map
                if (userLocations.size() > 0) {
                    // A link is sent only when at least one user qualified for the map and the
                    // file was written.
                    if (createMapFile(mapFilename, m_locateTerm, userLocations)) {
                        // Send the location of the map file
                        String httptype = "https";
                        int httpport = ImbotConfiguration.get().getHttpsPort();
                        // A negative HTTPS port is read as HTTPS being off, so the link falls back
                        // to HTTP and its port; either way it points at /IM/maps/ plus the file
                        // name on the configured domain.
                        if (httpport < 0) {
                            httptype = "http";
                            httpport = ImbotConfiguration.get().getHttpPort();
                        }

                        sendResponse(chat, httptype
                                + "://" + ImbotConfiguration.get().getSipxchangeDomainName()
                                + ":" + httpport
                                + "/IM/maps/" + mapFilename);
                    }
                }
            }
        }
    }
}
