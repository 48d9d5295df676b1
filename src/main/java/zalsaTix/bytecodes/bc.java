/*
 * Splits a query into tokens with one regex, then parses it by recursive descent, with p as the
 * cursor into the tokens. c handles |, d handles &, and p handles a parenthesis or a leaf, so &
 * binds tighter than |. Each ? takes the next argument number, counted in c and stored as the
 * query's n, which a(cls, query, args) checks before binding.
 */
package zalsaTix.bytecodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads "from T [where C] [order by F [desc] {, F [desc]}] [limit start,count]", where C joins
 * "F op ?" with & | and parentheses.
 */
public final class bc {
	/**
	 * Two-character operators are tried first so <= stays one token; any other run of characters
	 * is one word, so "Age>=?" gives Age, >= and ?.
	 */
	private static final Pattern TOKEN = Pattern.compile("==|!=|<=|>=|[<>&|(),?=!]|[^\\s=!<>&|(),?]+");
	/**
	 * A lone = or ! is tokenized but rejected by p(), so equality needs ==.
	 */
	private static final List<String> OPS = Arrays.asList("==", "!=", "<", "<=", ">", ">=");
	private final List<String> a = new ArrayList<String>();
	private int p;
	private int c;

	private bc(String QL) {
		Matcher m = TOKEN.matcher(QL);
		while (m.find()) {
			a.add(m.group());
		}
	}

	public static bf.b a(String QL, n session) {
		if (QL == null || QL.trim().isEmpty()) {
			return null;
		}
		// Table names are looked up in the az that session.g() returns.
		return new bc(QL).a(session.g());
	}

	// binds the query to its arguments and result class
	public static bf.b a(Class<?> cls, bf.b query, Object[] args) {
		if (args.length != query.n) {
			b.a("The query takes " + query.n + " arguments, not " + args.length);
		}
		// Binding writes into the given query and returns that same object.
		query.c = cls;
		query.d = args;
		return query;
	}

	private String s() {
		// Past the end reads as an empty word, which matches no keyword and fails w's pattern.
		return p < a.size() ? a.get(p) : "";
	}

	private boolean k(String word) {
		// Keywords compare without regard to case, so FROM matches from.
		if (s().equalsIgnoreCase(word)) {
			p++;
			return true;
		}
		return false;
	}

	private void x(String word) {
		if (!k(word)) {
			e();
		}
	}

	private <T> T e() {
		return b.a("Syntax error at '" + s() + "'");
	}

	private String w() {
		String word = s();
		// Names may hold letters, digits, underscore, dot and dollar.
		if (!word.matches("[\\w.$]+")) {
			e();
		}
		p++;
		return word;
	}

	private int i() {
		String word = w();
		// Only plain digits are accepted, so no sign is allowed; a value too large for int throws
		// NumberFormatException.
		return word.matches("\\d+") ? Integer.parseInt(word) : e();
	}

	private bf.b a(az tables) {
		x("from");
		String name = w();
		ay table = tables.get(name);
		if (table == null) {
			b.a("Unknown table " + name);
		}
		bf.b query = new bf.b(table);
		if (k("where")) {
			query.w = c();
		}
		if (k("order")) {
			x("by");
			do {
				query.o.add(w());
				// asc is not a keyword, so writing it leaves a stray token and ends in a syntax
				// error.
				query.r.add(k("desc"));
			} while (k(","));
		}
		if (k("limit")) {
			query.s = i();
			x(",");
			query.l = i();
		}
		// Any token left over is a syntax error.
		if (p < a.size()) {
			e();
		}
		query.n = c;
		return query;
	}

	private bf c() {
		bf r = d();
		while (k("|")) {
			r = new bf(r, '|', d());
		}
		return r;
	}

	private bf d() {
		bf r = p();
		while (k("&")) {
			r = new bf(r, '&', p());
		}
		return r;
	}

	private bf p() {
		if (k("(")) {
			bf r = c();
			x(")");
			return r;
		}
		String field = w();
		String op = s();
		if (!OPS.contains(op)) {
			e();
		}
		p++;
		x("?");
		// c++ numbers the ? marks from 0 in text order, so "A==? & B>?" gives 0 and 1.
		return new bf(field, op, c++);
	}
}
