/*
 * Part of the stand-in for the home-automation server (see HomeServer): the media library as the
 * `plex` stack asks for it (star frames), for the shows of the data file (`shows`, each with its
 * seasons and their episodes) and the genres of those shows. A filter joins clauses such as
 * `genre.id == 3`, `show.id == 12`, `season.id == 20`, `id == 7`, `year == 2020` and
 * `title ~ '%text%'`; clauses of the form `x != ''` only ask for items that have shows. Other
 * types of the library have no items here.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.HomeServer.Cmd;

class PlexLibrary {
    private static final Pattern CLAUSE = Pattern.compile("([a-z_]+(?:\\.[a-z_]+)?) *(==|~) *('(?:[^']|'')*'|[^ ]+)");

    private final List<JSONObject> shows = new ArrayList<>();
    /** The genres of the shows, their ids counted from 1 in name order. */
    private final List<String> genres = new ArrayList<>();

    PlexLibrary(JSONObject data) throws JSONException {
        JSONArray list = data.optJSONArray("shows");
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            shows.add(list.getJSONObject(i));
            names.add(list.getJSONObject(i).getString("genre"));
        }
        genres.addAll(names);
    }

    /** The reply to a count (3:9) or browse (3:10) request, or null when the request is none. */
    List<Cmd> handle(Cmd req) throws JSONException {
        if (req.type() != 3 || req.subtype() != 9 && req.subtype() != 10) return null;
        List<Cmd> items = new ArrayList<>();
        String filter = String.valueOf(req.str("filter"));
        switch (String.valueOf(req.str("type"))) {
            case "genre":
                // only the shows have genres here
                if (!filter.contains("show.")) break;
                for (int i = 0; i < genres.size(); i++) {
                    if (matches(filter, i + 1, genres.get(i), null, null, null, null)) items.add(new Cmd(3, 15).with("id", i + 1).with("name", genres.get(i)));
                }
                break;
            case "show":
                for (JSONObject s : shows) {
                    if (matches(filter, s.getInt("id"), s.getString("title"), genres.indexOf(s.getString("genre")) + 1, s.getInt("year"), null, null)) {
                        items.add(new Cmd(3, 11).with("id", s.getInt("id")).with("title", s.getString("title")).with("genre", s.getString("genre"))
                                .with("plot", s.getString("plot")).with("runtime", String.valueOf(s.optInt("runtime"))).with("year", String.valueOf(s.getInt("year")))
                                .with("url", "").with("art", "").with("cover_url", "").with("pos", String.valueOf(items.size() + 1)));
                    }
                }
                break;
            case "season":
            case "episode":
                for (JSONObject s : shows) {
                    JSONArray seasons = s.getJSONArray("seasons");
                    for (int i = 0; i < seasons.length(); i++) {
                        JSONObject season = seasons.getJSONObject(i);
                        JSONArray episodes = season.getJSONArray("episodes");
                        if (req.str("type").equals("season")) {
                            if (matches(filter, season.getInt("id"), season.getString("title"), null, s.getInt("year"), s.getInt("id"), null)) {
                                items.add(new Cmd(3, 12).with("id", season.getInt("id")).with("title", season.getString("title")).with("show", s.getInt("id"))
                                        .with("index", season.getInt("index")).with("episodes", episodes.length()).with("plot", s.getString("plot"))
                                        .with("runtime", String.valueOf(s.optInt("runtime"))).with("year", String.valueOf(s.getInt("year"))).with("art", ""));
                            }
                            continue;
                        }
                        for (int e = 0; e < episodes.length(); e++) {
                            JSONObject episode = episodes.getJSONObject(e);
                            if (matches(filter, episode.getInt("id"), episode.getString("title"), null, s.getInt("year"), s.getInt("id"), season.getInt("id"))) {
                                items.add(new Cmd(3, 13).with("id", episode.getInt("id")).with("title", episode.getString("title")).with("season", season.getInt("id"))
                                        .with("cast", "").with("plot", episode.getString("plot")).with("runtime", String.valueOf(episode.optInt("runtime"))).with("year", String.valueOf(s.getInt("year")))
                                        .with("art", "").with("pos", String.valueOf(e + 1)));
                            }
                        }
                    }
                }
                break;
            case "year_show": {
                // the shows' years, one list
                TreeSet<String> years = new TreeSet<>();
                for (JSONObject s : shows) {
                    if (matches(filter, 0, String.valueOf(s.getInt("year")), null, null, null, null)) years.add(String.valueOf(s.getInt("year")));
                }
                for (String year : years) items.add(new Cmd(3, 5).with("gs_type", "year_show").with("itemlist", year));
                break;
            }
            default:
                break;
        }
        if (req.subtype() == 9) return List.of(new Cmd(3, 9).with("count", items.size()));
        List<Cmd> page = HomeServer.page(items, req);
        if (req.str("type").equals("year_show")) {
            List<String> years = new ArrayList<>();
            for (Cmd year : page) years.add(year.str("itemlist"));
            return List.of(new Cmd(3, 5).with("gs_type", "year_show").with("itemlist", String.join(",", years))
                    .with("from", req.num("from", 1)).with("to", HomeServer.range(req, items.size())[1]));
        }
        return page.isEmpty() ? List.of(HomeServer.ack()) : page;
    }

    /** Whether the item's id, title, genre, year, show and season meet every clause of the filter. */
    private static boolean matches(String filter, int id, String title, Integer genre, Integer year, Integer show, Integer season) {
        Matcher m = CLAUSE.matcher(filter);
        while (m.find()) {
            String key = m.group(1), value = m.group(3).replaceAll("^'|'$", "").replace("''", "'");
            if (m.group(2).equals("~")) {
                if (!title.toLowerCase().contains(value.replace("%", "").toLowerCase())) return false;
                continue;
            }
            Integer actual = key.equals("id") ? Integer.valueOf(id) : key.equals("genre.id") ? genre : key.equals("year") ? year
                    : key.equals("show.id") ? show : key.equals("season.id") ? season : null;
            if (actual == null || !String.valueOf(actual).equals(value)) return false;
        }
        return true;
    }
}
