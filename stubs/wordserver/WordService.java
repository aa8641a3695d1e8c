// Stands in for the app's word server: the MatchWordService it serves over Hessian, answering
// from courses, units, words and news read from a data file (see words.txt) and from what the
// app sends (bindings, registrations, progress, finished units, advice), kept in memory.
package wordserver;

import com.cysavik.wordserver.dto.CourseDTO;
import com.cysavik.wordserver.dto.CourseUnitDTO;
import com.cysavik.wordserver.dto.NewDTO;
import com.cysavik.wordserver.dto.ProgressDTO;
import com.cysavik.wordserver.dto.TopDTO;
import com.cysavik.wordserver.dto.WordDTO;
import com.cysavik.wordserver.service.MatchWordService;
import com.cysavik.wordserver.util.BindStatus;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;

public class WordService implements MatchWordService {

	/** A unit with its course and words, as read from the data file. */
	static class Unit {
		CourseUnitDTO dto;
		CourseDTO course;
		List<WordDTO> words = new ArrayList<>();
	}

	final Map<Long, CourseDTO> courses = new LinkedHashMap<>();
	final Map<Long, Unit> units = new LinkedHashMap<>();
	final Map<Long, Unit> unitOfWord = new HashMap<>();
	private final List<NewDTO> news = new ArrayList<>();

	private final List<String> users = new ArrayList<>();	// index+1 = userid
	private final Map<String, String> bindings = new LinkedHashMap<>();	// address -> device
	private final Map<String, Set<Long>> courseRegs = new HashMap<>();
	private final Map<String, Set<Long>> unitRegs = new HashMap<>();
	private final Map<String, Map<Long, ProgressDTO>> progress = new HashMap<>();
	private final Map<String, Map<Long, Integer>> finished = new HashMap<>();
	private final List<String[]> advice = new ArrayList<>();

	/** Reads the data file: tab-separated lines course/unit/word/news, '#' starts a comment. */
	public WordService(Path dataFile) throws IOException {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		int n = 0;
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			n++;
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\t", -1);
			try {
				switch (f[0]) {
				case "course": {
					CourseDTO c = new CourseDTO();
					c.setCourseid(Long.valueOf(f[1]));
					c.setLanguage(f[2]);
					c.setMotherLanguage(f[3]);
					c.setLevel(Integer.valueOf(f[4]));
					c.setRate(Float.parseFloat(f[5]));
					c.setPublishedTime(day.parse(f[6]));
					c.setLastupdateTime(c.getPublishedTime());
					c.setCourseName(f[7]);
					c.setDescription(f[8]);
					c.setStatus(1);
					c.setWordCount(0);
					c.setCourseUnits(new ArrayList<>());
					courses.put(c.getCourseid(), c);
					break;
				}
				case "unit": {
					Unit u = new Unit();
					u.dto = new CourseUnitDTO();
					u.dto.setUnitid(Long.valueOf(f[1]));
					u.course = Objects.requireNonNull(courses.get(Long.valueOf(f[2])), "course " + f[2]);
					u.dto.setCourseid(u.course.getCourseid());
					u.dto.setUnitNo(Integer.valueOf(f[3]));
					u.dto.setRate(Float.parseFloat(f[4]));
					u.dto.setPublishedTime(day.parse(f[5]));
					u.dto.setLastupdateTime(u.dto.getPublishedTime());
					u.dto.setUnitName(f[6]);
					u.dto.setDescription(f[7]);
					u.dto.setStatus(1);
					u.dto.setWordCount(0);
					u.course.getCourseUnits().add(u.dto);
					units.put(u.dto.getUnitid(), u);
					break;
				}
				case "word": {
					WordDTO w = new WordDTO();
					w.setWordid(Long.valueOf(f[1]));
					Unit u = Objects.requireNonNull(units.get(Long.valueOf(f[2])), "unit " + f[2]);
					w.setWordMediaNo(f[3]);
					w.setWordLevel(Integer.valueOf(f[4]));
					w.setWord(f[5]);
					w.setWordKana(f[6]);
					w.setWordMean(f[7]);
					w.setWordMeanKana("");
					w.setSentence(f[8]);
					w.setRedKey(f[9]);
					w.setSentenceMean(f[10]);
					w.setMeanRedKey(f[11]);
					if (!w.getSentence().contains(w.getRedKey()) || !w.getSentenceMean().contains(w.getMeanRedKey()))
						throw new IllegalArgumentException("red key not in its sentence");
					u.words.add(w);
					u.dto.setWordCount(u.words.size());
					u.course.setWordCount(u.course.getWordCount() + 1);
					unitOfWord.put(w.getWordid(), u);
					break;
				}
				case "news": {
					NewDTO d = new NewDTO();
					d.setId(Integer.parseInt(f[1]));
					d.setMessage(f[2]);
					news.add(d);
					break;
				}
				default:
					throw new IllegalArgumentException("unknown kind " + f[0]);
				}
			} catch (RuntimeException | ParseException e) {
				throw new IOException(dataFile + ":" + n + ": " + e, e);
			}
		}
	}

	private void user(String email) {
		if (!users.contains(email))
			users.add(email);
	}

	private static <K, V> V of(Map<String, V> m, String email, V empty) {
		return m.computeIfAbsent(email, k -> empty);
	}

	private CourseDTO withCounts(CourseDTO c) {
		int n = 0;
		for (Set<Long> s : courseRegs.values())
			if (s.contains(c.getCourseid()))
				n++;
		c.setDownloads(n);
		for (CourseUnitDTO u : c.getCourseUnits()) {
			int m = 0;
			for (Set<Long> s : unitRegs.values())
				if (s.contains(u.getUnitid()))
					m++;
			u.setDownloads(m);
		}
		return c;
	}

	public synchronized Set<WordDTO> getWords(Long unitid) {
		Unit u = units.get(unitid);
		return u == null ? null : new HashSet<>(u.words);
	}

	/** The app passes (mail, mother language): courses are filtered by the second argument. */
	public synchronized List<CourseDTO> getCoursesListByMotherLanguage(String mail, String motherLanguage) {
		List<CourseDTO> list = new ArrayList<>();
		for (CourseDTO c : courses.values())
			if (c.getMotherLanguage().equals(motherLanguage))
				list.add(withCounts(c));
		return list;
	}

	public synchronized CourseDTO getCourseWithUnits(Long courseid) {
		CourseDTO c = courses.get(courseid);
		return c == null ? null : withCounts(c);
	}

	/** Keeps each known word's progress per user; returns the entries taken. */
	public synchronized List<ProgressDTO> syncProgresses(List<ProgressDTO> list, String email) {
		List<ProgressDTO> taken = new ArrayList<>();
		if (list == null || email == null)
			return taken;
		user(email);
		for (ProgressDTO p : list) {
			if (p == null || !unitOfWord.containsKey(p.getWordid()))
				continue;
			p.setUserid((long) users.indexOf(email) + 1);
			if (p.getCompletedTime() == null)
				p.setCompletedTime(new Date());
			of(progress, email, new LinkedHashMap<>()).put(p.getWordid(), p);
			taken.add(p);
		}
		return taken;
	}

	public synchronized BindStatus bindAccount(String mail, String deviceId, String marketVersion) {
		if (mail == null || mail.indexOf('@') < 1)
			return BindStatus.FAIL;
		if (bindings.containsKey(mail))
			return BindStatus.BINDED;
		bindings.put(mail, deviceId);
		user(mail);
		return BindStatus.SUCCESS;
	}

	public synchronized boolean registerCourseUnit(Long unitid, String email) {
		if (!units.containsKey(unitid) || email == null)
			return false;
		user(email);
		of(unitRegs, email, new LinkedHashSet<>()).add(unitid);
		return true;
	}

	public synchronized int unitIsAvaliable(Long unitid, String email) {
		return units.containsKey(unitid) ? 0 : 1;
	}

	public synchronized boolean finishedCourseUnit(Long unitid, int status, String email) {
		if (!units.containsKey(unitid) || email == null)
			return false;
		user(email);
		of(finished, email, new LinkedHashMap<>()).put(unitid, status);
		return true;
	}

	public synchronized boolean registerCourse(Long courseid, String email) {
		if (!courses.containsKey(courseid) || email == null)
			return false;
		user(email);
		of(courseRegs, email, new LinkedHashSet<>()).add(courseid);
		return true;
	}

	/** News with an id above the one the app saw last. */
	public synchronized List<NewDTO> getNews(int after) {
		List<NewDTO> list = new ArrayList<>();
		for (NewDTO d : news)
			if (d.getId() > after)
				list.add(d);
		return list;
	}

	public List<WordDTO> getUpgradeWordsList(String email) {
		throw new UnsupportedOperationException("getUpgradeWordsList");
	}

	public boolean updateUserWordUpdateLastUpdate(String email) {
		throw new UnsupportedOperationException("updateUserWordUpdateLastUpdate");
	}

	/** Keeps the advice (for a reported word, id is the word id); 0 = received. */
	public synchronized int submitUserAdvice(Long id, String text, String name) {
		advice.add(new String[] { String.valueOf(id), text, name });
		return 0;
	}

	/** Words finished today per user: "total" and one list per course language, best first. */
	public synchronized Map<String, List<TopDTO>> getTodayTop5() {
		LocalDate today = LocalDate.now();
		Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
		counts.put("total", new HashMap<>());
		for (CourseDTO c : courses.values())
			counts.putIfAbsent(c.getLanguage(), new HashMap<>());
		for (Map.Entry<String, Map<Long, ProgressDTO>> e : progress.entrySet())
			for (ProgressDTO p : e.getValue().values()) {
				if (!p.getCompletedTime().toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(today))
					continue;
				counts.get("total").merge(e.getKey(), 1, Integer::sum);
				counts.get(unitOfWord.get(p.getWordid()).course.getLanguage()).merge(e.getKey(), 1, Integer::sum);
			}
		Map<String, List<TopDTO>> top = new HashMap<>();
		for (Map.Entry<String, Map<String, Integer>> e : counts.entrySet()) {
			List<Map.Entry<String, Integer>> rows = new ArrayList<>(e.getValue().entrySet());
			rows.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
			ArrayList<TopDTO> list = new ArrayList<>();
			for (Map.Entry<String, Integer> r : rows.subList(0, Math.min(5, rows.size()))) {
				TopDTO t = new TopDTO();
				t.setNo(list.size() + 1);
				t.setUsername(r.getKey());
				t.setCount(String.valueOf(r.getValue()));
				list.add(t);
			}
			top.put(e.getKey(), list);
		}
		return top;
	}

	public String getServerSetting(String settingName) {
		throw new UnsupportedOperationException("getServerSetting");
	}

	public synchronized int countUser() {
		return users.size();
	}

	public synchronized int countFinishedWords() {
		int n = 0;
		for (Map<Long, ProgressDTO> m : progress.values())
			n += m.size();
		return n;
	}

	/** Users who registered a course or synced progress. */
	public synchronized int countLearningUsers() {
		Set<String> s = new HashSet<>(courseRegs.keySet());
		s.addAll(progress.keySet());
		return s.size();
	}

	// What a test may check: copies of the state kept so far.
	public synchronized Map<String, String> bindings() { return new LinkedHashMap<>(bindings); }
	public synchronized Set<Long> registeredCourses(String email) { return new LinkedHashSet<>(courseRegs.getOrDefault(email, Set.of())); }
	public synchronized Set<Long> registeredUnits(String email) { return new LinkedHashSet<>(unitRegs.getOrDefault(email, Set.of())); }
	public synchronized Map<Long, ProgressDTO> progress(String email) { return new LinkedHashMap<>(progress.getOrDefault(email, Map.of())); }
	public synchronized Map<Long, Integer> finishedUnits(String email) { return new LinkedHashMap<>(finished.getOrDefault(email, Map.of())); }
	/** Each advice as { id, text, name }. */
	public synchronized List<String[]> advice() { return new ArrayList<>(advice); }
}
