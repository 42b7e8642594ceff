/*
 * Precompiled, case-insensitive regular expressions for cutting SQL text into clauses and spotting
 * operators and literals. The before/after patterns use lookahead or lookbehind, so group 1 holds
 * only the text beside the keyword and not the keyword itself.
 */
package com.ai.appframe2.mongodb;

import java.util.regex.Pattern;

public interface SqlPatterns {

	/**
	 * The greedy .+ runs to the last "where", so for a statement with a subquery group 1 ends
	 * before the final WHERE.
	 */
	public static final Pattern BEFORE_WHERE_PATTERN = Pattern.compile(
			"^(.+)(?=where)", Pattern.CASE_INSENSITIVE);

	/**
	 * find() scans left to right, so the first "from" wins and group 1 is everything after it to
	 * the end.
	 */
	public static final Pattern AFTER_FROM_PATTERN = Pattern.compile(
			"(?<=from)(.+)$", Pattern.CASE_INSENSITIVE);

	public static final Pattern GROUP_BY_PATTERN = Pattern.compile(
			"^.*group\\s+by.*$", Pattern.CASE_INSENSITIVE);

	/**
	 * \b limits JOIN and UNION to whole words, so "joined" does not match.
	 */
	public static final Pattern JOIN_PATTERN = Pattern.compile(
			"\\bjoin\\b", Pattern.CASE_INSENSITIVE);
	public static final Pattern UNION_PATTERN = Pattern.compile(
			"\\bunion\\b", Pattern.CASE_INSENSITIVE);

	public static final Pattern AFTER_WHERE_PATTERN = Pattern.compile(
			"(?<=where)(.+)$", Pattern.CASE_INSENSITIVE);
	/**
	 * Needs exactly one space between order and by, as the text leaves SqlUtils.fullTrim.
	 */
	public static final Pattern AFTER_ORDERBY_PATTERN = Pattern.compile(
			"(?<=order by)(.+)$", Pattern.CASE_INSENSITIVE);
	public static final Pattern BEFORE_ORDERBY_PATTERN = Pattern.compile(
			"^(.+)(?=order by)", Pattern.CASE_INSENSITIVE);

	/**
	 * Greedy, so group 1 spans from the first "(" to the last ")": in "(a) and (b)" it is "a) and
	 * (b".
	 */
	public static final Pattern BRACE_PATTERN = Pattern.compile("\\((.+)\\)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Matches any line with a 1, then an =, then another 1, which covers "1=1" and also "id = 10
	 * and x = 1".
	 */
	public static final Pattern ONE_PATTERN = Pattern.compile(
			"^.*1.*=.*1.*$", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Greedy, so group 1 runs from the first quote to the last one on the line.
	 */
	public static final Pattern SINGLE_QUOTE_PATTERN = Pattern.compile(
			"'(.+)'", Pattern.CASE_INSENSITIVE);
	
	/**
	 * The spaced version finds SYSDATE only as a separate word, while SINGLE_SYSDATE_PATTERN also
	 * finds it inside longer text.
	 */
	public static final Pattern SYSDATE_PATTERN = Pattern.compile(
			" SYSDATE ", Pattern.CASE_INSENSITIVE);
	public static final Pattern SINGLE_SYSDATE_PATTERN = Pattern.compile(
			"SYSDATE", Pattern.CASE_INSENSITIVE);
	
	public static final Pattern BETWEEN_PATTERN = Pattern.compile(
			" BETWEEN ", Pattern.CASE_INSENSITIVE);
	
	public static final Pattern AND_PATTERN = Pattern.compile(
			" AND ", Pattern.CASE_INSENSITIVE);
	public static final Pattern OR_PATTERN = Pattern.compile(
			" OR ", Pattern.CASE_INSENSITIVE);
	
	public static final Pattern LIKE_PATTERN = Pattern.compile(
			" LIKE ", Pattern.CASE_INSENSITIVE);
	public static final Pattern NOT_LIKE_PATTERN = Pattern.compile(
			" NOT LIKE ", Pattern.CASE_INSENSITIVE);
	
	public static final Pattern IN_PATTERN = Pattern.compile(
			" IN ", Pattern.CASE_INSENSITIVE);
	public static final Pattern NOT_IN_PATTERN = Pattern.compile(
			" NOT IN ", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Groups 1 to 3 capture the two mod arguments and the value after "=": " mod(id,4) = 1" gives
	 * "id", "4" and " 1".
	 */
	public static final Pattern MOD_PATTERN = Pattern.compile(
			" *mod *\\((.+),(.+)\\).*=(.+)", Pattern.CASE_INSENSITIVE);
	
	
	/**
	 * Groups are table name, column list and value list. \w+ admits no dot, so a schema-qualified
	 * table does not match.
	 */
	public static final Pattern INSERT_PATTERN = Pattern.compile(
			"\\s*insert\\s+into\\s+(\\w+)\\s*\\((.+)\\)\\s*values\\s*\\((.+)\\)\\s*", Pattern.CASE_INSENSITIVE);
	
	
	
}
