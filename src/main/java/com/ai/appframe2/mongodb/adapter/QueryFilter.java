/*
 * Turns the WHERE part of a SQL select into a MongoDB query document and stores it in the select
 * object. `filter` first cuts the text down to the bare condition list by dropping any mapped
 * entity SQL prefix, the WHERE keyword and any ORDER BY tail. It rejects OR and splits on AND.
 * Each single condition is then sent, by its operator, to a helper that writes into one shared
 * `BasicDBObject` keyed by column name. Every "?" is filled from the parameter iterator in the
 * order the helpers reach it, so conditions must be parsed left to right. When an `ObjectType` is
 * given, literals are converted to each column's Java type.
 */
package com.ai.appframe2.mongodb.adapter;

import com.ai.appframe2.common.DataType;
import com.ai.appframe2.common.ObjectType;
import com.ai.appframe2.mongodb.MongoDataType;
import com.ai.appframe2.mongodb.SqlPatterns;
import com.ai.appframe2.mongodb.SqlUtils;
import com.ai.appframe2.mongodb.datastore.impl.MongoDBDataStoreImpl;
import com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang.StringUtils;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 将sql的where部分解析为mongodb查询条件
 */
public class QueryFilter implements IMongoFilter
{
	private static transient Log LOG = LogFactory.getLog(QueryFilter.class);

	/**
	 * Per-call state shared by all the helpers: `filter` resets both fields on each call, so one
	 * instance must not run two `filter` calls at the same time.
	 */
	private Iterator<Object> iter = null;
	private ObjectType objectType = null;

	/** select * from abc t where t.id = ? and t.time in ? */
	@Override
	public void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder, ObjectType aType,
			MongoDBAdapter.MongoSelectObject selectObject) throws Exception
	{
		this.iter = sqlHolder.parameterValueList.iterator();
		this.objectType = aType;
		//针对组合查询，先将多余部分除去
		String tmp = "";
		// In a combined query the SQL contains the entity's mapping SQL. The search is
		// case-insensitive, and the text after the first match is kept as the part that holds the
		// conditions.
		if (selectObject.isCombinedQuery)
		{
			String boSql = aType.getMapingEnty();//"select t.* from TABLE t"
			int index = StringUtils.indexOf(StringUtils.upperCase(sqlHolder.strSql),
					StringUtils.upperCase(boSql));
			if (index == -1)
			{
				throw new Exception("unexcepted sql.sqlHolder.sql=[" + sqlHolder.strSql
						+ "],bosql=[" + boSql + "]");

			}
			//去除bo对应的sql部分
			tmp = StringUtils.substring(sqlHolder.strSql, index + boSql.length());
		} else
		{
			tmp = sqlHolder.strSql;
		}

		tmp = SqlUtils.fullTrim(tmp);
		// With no WHERE the method returns without setting `selectObject.queryObject`, so whatever
		// it held before stays.
		if (!StringUtils.containsIgnoreCase(tmp, "WHERE"))
		{
			//无查询条件，返回
			LOG.debug("no query condition:" + tmp);
			return;
		}
		Matcher whereAfterMatcher = SqlPatterns.AFTER_WHERE_PATTERN.matcher(tmp);
		if (whereAfterMatcher.find())
		{//除去where，剩t.id = ? order by xxx
			tmp = whereAfterMatcher.group(1);
		}
		// ORDER BY is removed after WHERE so that it never reaches the condition parsers. For
		// "t.id = ? order by t.id", only "t.id = ?" is left.
		Matcher orderByBeforeMatcher = SqlPatterns.BEFORE_ORDERBY_PATTERN.matcher(tmp);
		if (orderByBeforeMatcher.find())
		{//除去order by，剩t.id = ?
			tmp = orderByBeforeMatcher.group(1);
		}

		// This rejects AND and OR together; the branch below then rejects OR alone, so only pure
		// AND lists or single conditions get through.
		validWhereContents(tmp);

		BasicDBObject queryObject = new BasicDBObject();

		//首先判断是否含有or
		if (StringUtils.containsIgnoreCase(tmp, " OR "))
		{
			throw new Exception("or is unsupported.");
		} else if (StringUtils.containsIgnoreCase(tmp, " AND "))
		{
			andParse(tmp, aType, queryObject);
			selectObject.queryObject = queryObject;
		} else
		{
			atomicParse(tmp, queryObject);
			selectObject.queryObject = queryObject;
		}
	}

	@Override
	public void filter(MongoDBDataStoreImpl.SqlHolder sqlHolder, MongoDBAdapter.MongoSelectObject selectObject)
			throws Exception
	{
		// Passes a null type, so `transferValue` leaves literals as strings, except SYSDATE, which
		// becomes the current date.
		this.filter(sqlHolder, null, selectObject);

	}

	/**
	 * 解析and
	 * where中不能包含and with or的逻辑，所以，只需要判断是between X and Y，与其它and即可
	 * @param whereContent
	 * @param aType 
	 * @param queryObject
	 * @throws Exception 
	 */
	private void andParse(String whereContent, ObjectType aType, BasicDBObject queryObject)
			throws Exception
	{
		//按and截取，遇到between时，between前后两段合为一个区间条件
		String[] conditions = SqlPatterns.AND_PATTERN.split(whereContent);
		// A BETWEEN piece also consumes the next piece as its upper bound. For "a between ? and ?
		// and b = ?", the pieces "a between ?" and "?" become one range, then "b = ?" is parsed,
		// and the parameters are used in that order.
		for (int i = 0; i < conditions.length; i++)
		{
			Matcher matcher = SqlPatterns.BETWEEN_PATTERN.matcher(conditions[i]);
			if (matcher.find())
			{
				betweenAndParse(conditions[i], conditions[i + 1], queryObject);
				i++;
				continue;
			}
			atomicParse(conditions[i], queryObject);
		}
	}

	private void betweenAndParse(String before, String after, BasicDBObject queryObject)
			throws Exception
	{
		// Splitting "a between ?" on BETWEEN gives ["a", "?"]; adding the next piece gives ["a",
		// "?", "?"], that is the column, lower bound and upper bound.
		String[] ss = SqlPatterns.BETWEEN_PATTERN.split(before);//X between N AND M
		List<String> list = new ArrayList<>();
		for (String s : ss)
		{
			list.add(s);
		}
		list.add(after);
		String condition1 = "";
		String condition2 = "";
		// When SYSDATE is the left side, the rewritten pair puts SYSDATE on the right of each
		// operator. `operatorAtomicParse` then treats the other side as the column.
		if (StringUtils.equalsIgnoreCase(StringUtils.trim(list.get(0)), "SYSDATE"))
		{//SYSDATE between b and c
			condition1 = list.get(1) + " <= SYSDATE";//b <= sysdate
			condition2 = list.get(2) + " >= SYSDATE";//c >= sysdate
		} else
		{
			// The normal case becomes two inclusive bounds on the same column.
			// `operatorAtomicParse` merges them into one object such as {a: {$gte: x, $lte: y}}.
			condition1 = list.get(0) + " >= " + list.get(1);//a >= b
			condition2 = list.get(0) + " <= " + list.get(2);//a <= c
		}
		atomicParse(condition1, queryObject);
		atomicParse(condition2, queryObject);
	}

	/**
	 * 包含or，不做其他处理
	 * @param whereContent
	 * @param aType
	 * @param queryObject 
	 * @throws Exception 
	 */
	private BasicDBObject orParse(String whereContent, ObjectType aType, BasicDBObject queryObject)
			throws Exception
	{

		// Each piece is parsed into `queryObject`, so two pieces on the same column write to the
		// same key. Afterwards the values of all entries are gathered into one `$or` list.
		String[] conditions = SqlPatterns.OR_PATTERN.split(whereContent);

		BasicDBList dbList = new BasicDBList();
		for (String cond : conditions)
		{
			atomicParse(cond, queryObject);
		}
		Set<Map.Entry<String, Object>> set = queryObject.entrySet();
		for (Map.Entry<String, Object> one : set)
		{
			dbList.add(one.getValue());
		}

		return new BasicDBObject("$or", dbList);
	}

	/**
	 * 处理单个条件，t.id = ?,
	 * 如果条件为空，不进行处理
	 * @param condition
	 * @param queryObject
	 * @throws Exception 
	 */
	private void atomicParse(String condition, BasicDBObject queryObject) throws Exception
	{
		// An empty condition is skipped. This is the case for an empty piece left by splitting on
		// AND.
		condition = SqlUtils.fullTrim(StringUtils.trim(condition));
		if (StringUtils.isEmpty(condition))
		{
			return;
		}
		Matcher oneMatcher = SqlPatterns.ONE_PATTERN.matcher(condition);
		if (oneMatcher.matches())//1=1
		{
			return;
		}
		// The order of these tests matters. "!=", "<=" and ">=" come before "<", ">" and "=",
		// because those characters are contained in them. " NOT IN " and " NOT LIKE " come before
		// " IN " and " LIKE " for the same reason. MOD comes first because its text also holds
		// "=".
		if (SqlPatterns.MOD_PATTERN.matcher(condition).matches())
		{//mod (a , 3) = 1
			modAtomicParse(condition, queryObject);
		} else if (StringUtils.containsIgnoreCase(condition, "!="))
		{//a != x
			operatorAtomicParse(condition, queryObject, "!=", "$ne");
		} else if (StringUtils.containsIgnoreCase(condition, "<="))
		{//a <= xx
			operatorAtomicParse(condition, queryObject, "<=", "$lte");
		} else if (StringUtils.containsIgnoreCase(condition, "<"))
		{//a < xx
			operatorAtomicParse(condition, queryObject, "<", "$lt");
		} else if (StringUtils.containsIgnoreCase(condition, ">="))
		{//a >= xx
			operatorAtomicParse(condition, queryObject, ">=", "$gte");
		} else if (StringUtils.containsIgnoreCase(condition, ">"))
		{//a > xx
			operatorAtomicParse(condition, queryObject, ">", "$gt");
		} else if (StringUtils.containsIgnoreCase(condition, " NOT IN "))
		{//a not in (1,3)
			inOrNotInAtomicParse(condition, queryObject, SqlPatterns.NOT_IN_PATTERN, "$nin");
		} else if (StringUtils.containsIgnoreCase(condition, " IN "))
		{
			inOrNotInAtomicParse(condition, queryObject, SqlPatterns.IN_PATTERN, "$in");
		} else if (StringUtils.containsIgnoreCase(condition, " NOT LIKE "))
		{
			notLikeAtomicParse(condition, queryObject);
		} else if (StringUtils.containsIgnoreCase(condition, " LIKE "))
		{
			likeAtomicParse(condition, queryObject);
		} else if (StringUtils.containsIgnoreCase(condition, "="))
		{//一定要放在最后，!= <= >= 优先
			equalAtomicParse(condition, queryObject);
		} else
		{
			throw new Exception("unsupported condition:" + condition);
		}
	}

	/**
	 * 解析mod条件，如 mod (a , 3) = 1
	 * @param condition
	 * @param queryObject
	 * @throws Exception 
	 */
	private void modAtomicParse(String condition, BasicDBObject queryObject) throws Exception
	{
		condition = SqlUtils.fullTrim(condition);
		Matcher matcher = SqlPatterns.MOD_PATTERN.matcher(condition);
		if (matcher.find())
		{
			// Group 1 is the column, group 2 the divisor and group 3 the remainder. They are
			// turned into [divisor, remainder] for `$mod`, with placeholders filled divisor first.
			String columnName = SqlUtils.getColumName(matcher.group(1));
			String modValue = StringUtils.trim(matcher.group(2));
			String modRtn = StringUtils.trim(matcher.group(3));

			List<Object> list = new ArrayList<>();
			list.add(this.transferValue(columnName, modValue));
			list.add(this.transferValue(columnName, modRtn));

			queryObject.put(columnName, new BasicDBObject("$mod", list));
		} else
		{
			throw new Exception("unrecognized mod conditon:" + condition);
		}
	}

	/**
	 * 解析=，遇到sysdate时交换列名与值
	 * @param condition
	 * @param queryObject
	 * @throws Exception 
	 */
	private void equalAtomicParse(String condition, BasicDBObject queryObject) throws Exception
	{
		// `StringUtils.split` treats the separator as a set of characters and drops empty tokens,
		// so "a = ?" gives ["a ", " ?"]. Any other count is rejected.
		String[] ss = StringUtils.split(condition, "=");
		if (ss == null || ss.length != 2)
		{
			throw new Exception("unvalid atimic condition:" + condition);
		}
		String columnName = SqlUtils.getColumName(ss[0]);
		String value = StringUtils.trim(ss[1]);
		if (StringUtils.equalsIgnoreCase(StringUtils.trim(ss[0]), "SYSDATE"))
		{//sysdate = a
			columnName = SqlUtils.getColumName(ss[1]);
			value = StringUtils.trim(ss[0]);
		}
		// A second condition on a column that is already present throws here. This also applies
		// when the column already has an operator object from an earlier condition.
		if (queryObject.get(columnName) != null)
		{//同一字段有多个相等条件
			throw new Exception("condition like i==10&&i==20 appears,unvalid.");
		}
		queryObject.put(columnName, this.transferValue(columnName, value));

	}

	private void operatorAtomicParse(String condition, BasicDBObject queryObject, String queryKey,
			String queryOperator) throws Exception
	{
		// The operator string is used as a set of separator characters, and adjacent separators
		// count as one. So "a <= 5" split on "<=" gives ["a ", " 5"].
		String[] ss = StringUtils.split(condition, queryKey);
		if (ss == null || ss.length != 2)
		{
			throw new Exception("unvalid atimic condition:" + condition);
		}
		String columnName = SqlUtils.getColumName(ss[0]);
		String value = StringUtils.trim(ss[1]);
		if (StringUtils.equalsIgnoreCase(StringUtils.trim(ss[0]), "SYSDATE"))
		{//sysdate < a 即 a > sysdate：交换列名与值，$lt/$gt、$lte/$gte 互换
			columnName = SqlUtils.getColumName(ss[1]);
			value = StringUtils.trim(ss[0]);
			// Swapping the letters l and g flips the operator so the meaning holds when the sides
			// are swapped. "SYSDATE < t.end" becomes {END-column: {$gt: now}}, and `$lte` becomes
			// `$gte`; `$ne` stays unchanged.
			queryOperator = StringUtils.replaceChars(queryOperator, "lg", "gl");
		}
		Object fValue = this.transferValue(columnName, value);
		// Several range conditions on one column share one object. With "a > 1 and a < 10", the
		// second call appends to {$gt: 1}, giving {$gt: 1, $lt: 10}.
		BasicDBObject insertedObject = (BasicDBObject) queryObject.get(columnName);//可能其它条件已经有了相同字段，如a>1 and a<10
		if (insertedObject != null)
		{
			//append
			insertedObject.append(queryOperator, fValue);
		} else
		{
			//put
			queryObject.put(columnName, new BasicDBObject(queryOperator, fValue));
		}
	}

	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception
	{
		// Runs `MOD_PATTERN` against a sample condition, prints whether the whole condition
		// matches, then prints the column, divisor and remainder groups.
		String s = "select M.STATE,M.BUSINESS_CLASS,M.STAFF_ID,M.TASK_EXPR,M.SORT_ID,M.REMARKS,M.TASK_NAME,M.CFG_TASK_ID,M.STATE_DATE,"
				+ "M.CFG_TASK_TYPE_CODE,M.CREATE_DATE,M.TASK_METHOD from CFG_TASK M where M.CFG_TASK_TYPE_CODE = ? and mod ( M.CFG_TASK_ID , ? ) = ? and M.STATE = 'U'";

		//mod (a , 3) = 1
		String condition = "mod (M.CFG_TASK_ID , ? ) = ?";
		if (SqlPatterns.MOD_PATTERN.matcher(condition).matches())
		{//mod (a , 3) = 1
			System.out.println("yes");
		}
		Matcher matcher = SqlPatterns.MOD_PATTERN.matcher(condition);
		if (matcher.find())
		{
			System.out.println(SqlUtils.getColumName(matcher.group(1)));
			System.out.println(StringUtils.trim(matcher.group(2)));
			System.out.println(StringUtils.trim(matcher.group(3)));
		} else
		{
			throw new Exception("unrecognized mod conditon:" + condition);
		}

	}

	private Object transferValue(String columnName, String value)
	{
		Object fValue = null;
		// A bare "?" takes the next bound parameter, so every call to this method moves the shared
		// iterator forward by one.
		if (StringUtils.equalsIgnoreCase("?", value))
		{
			fValue = this.iter.next();
		} else
		{
			//去掉单引号
			Matcher matcher = SqlPatterns.SINGLE_QUOTE_PATTERN.matcher(value);
			// The quotes are removed first, so that the SYSDATE check and the type conversion see
			// the bare text.
			if (matcher.find())
			{
				value = matcher.group(1);
			}

			Matcher sysdateMatcher = SqlPatterns.SINGLE_SYSDATE_PATTERN.matcher(value);
			if (sysdateMatcher.find())
			{
				fValue = new Date();
			}

			// The column's Java type is looked up on the `ObjectType` and the text is converted to
			// it. Without a type, the text is kept as a string.
			if (fValue == null && objectType != null)
			{
				String dataType = objectType.getProperty(columnName).getJavaDataType();
				fValue = DataType.transfer(value, dataType);
			}

			if (fValue == null)
			{//未知数据类型，统一作为string处理
				fValue = value;
			}

		}
		// Every value, whether a parameter, a date, a converted value or a string, goes through
		// `MongoDataType.transfer` before it is stored.
		return MongoDataType.transfer(fValue);
	}

	private void likeAtomicParse(String condition, BasicDBObject queryObject) throws Exception
	{
		String[] ss = SqlPatterns.LIKE_PATTERN.split(condition);
		if (ss == null || ss.length != 2)
		{
			throw new Exception("unvalid atimic condition:" + condition);
		}
		String columnName = SqlUtils.getColumName(ss[0]);
		String value = StringUtils.trim(ss[1]);
		// The converted value is cast to `String`, so the pattern or its bound parameter must
		// arrive as a string. An empty pattern is rejected below.
		String regex = likeToRegex((String) this.transferValue(columnName, value)); //like operator、'%' -> '.*'、'_' -> '.'，其余字符照原样匹配
		if (StringUtils.isEmpty(regex))
		{
			throw new Exception("unvalid atimic condition:" + condition);
		}
		BasicDBObject insertedObject = (BasicDBObject) queryObject.get(columnName);//可能其它条件已经有了相同字段，如a>1 and a like 'b%'
		if (insertedObject != null)
		{
			insertedObject.append("$regex", regex);
		} else
		{
			queryObject.put(columnName, new BasicDBObject("$regex", regex));//mongodb以like方式查询
		}
	}

	/**
	 * like的模式转为锚定整串的正则：'%'为'.*'，'_'为'.'，其余字符按字面匹配
	 */
	private static String likeToRegex(String like)
	{
		// An empty or null pattern is returned unchanged, so that the callers can reject it.
		if (StringUtils.isEmpty(like))
		{
			return like;
		}
		// Everything is quoted, and each wildcard closes the quote, inserts its regex and reopens
		// the quote. "ab%" becomes `\Qab%\E`, then `^\Qab\E.*\Q\E$`, which means "starts with ab".
		// `_` is handled the same way, with `.`.
		return "^" + StringUtils.replace(StringUtils.replace(Pattern.quote(like), "%", "\\E.*\\Q"), "_", "\\E.\\Q") + "$";
	}

	private void notLikeAtomicParse(String condition, BasicDBObject queryObject) throws Exception
	{
		String[] ss = SqlPatterns.NOT_LIKE_PATTERN.split(condition);
		if (ss == null || ss.length != 2)
		{
			throw new Exception("unvalid atimic condition:" + condition);
		}
		String columnName = SqlUtils.getColumName(ss[0]);
		String value = StringUtils.trim(ss[1]);
		String regex = likeToRegex((String) this.transferValue(columnName, value)); //like operator、'%' -> '.*'、'_' -> '.'，其余字符照原样匹配
		if (StringUtils.isEmpty(regex))
		{
			throw new Exception("unvalid atimic condition:" + condition);
		}
		BasicDBObject insertedObject = (BasicDBObject) queryObject.get(columnName);//可能其它条件已经有了相同字段，如a>1 and a like 'b%'
		if (insertedObject != null)
		{
			// The regex is wrapped in `$not`, so documents that match it are excluded. If the
			// column already has conditions, `$not` is appended to them.
			insertedObject.append("$not", new BasicDBObject("$regex", regex));
		} else
		{
			queryObject.put(columnName, new BasicDBObject("$not", new BasicDBObject("$regex", regex)));//mongodb以not like方式查询
		}
	}

	/**
	 * 解析in / not in
	 * @param condition
	 * @param queryObject
	 * @param pattern
	 * @param queryOperator
	 * @throws Exception 
	 */
	private void inOrNotInAtomicParse(String condition, BasicDBObject queryObject,
			Pattern pattern, String queryOperator) throws Exception
	{

		String[] ss = pattern.split(condition);
		if (ss == null || ss.length != 2)
		{
			throw new Exception("unvalid atimic condition:" + condition);
		}
		String columnName = SqlUtils.getColumName(ss[0]);
		String value = StringUtils.trim(ss[1]);

		String inValue = "";
		// Only the text inside the parentheses is used. A value without a parenthesised list, or
		// with an empty one, ends in the exception below.
		Matcher inMatcher = SqlPatterns.BRACE_PATTERN.matcher(value);
		if (inMatcher.find())
		{//(x,y)
			inValue = inMatcher.group(1);
		}
		if (StringUtils.isEmpty(inValue))
		{
			throw new Exception("unvalid in condition:" + condition);
		}
		//x,y,z
		String[] values = StringUtils.split(inValue, ",");
		List<Object> objList = new ArrayList<>();
		for (String t : values)
		{
			// Each item is converted separately, so "a in (1, ?, 3)" uses one parameter for its
			// middle item, in position.
			objList.add(this.transferValue(columnName, StringUtils.trim(t)));
		}

		// `in`/`not in` on a column that already has a range object is merged into it, as in {a:
		// {$gt: 1, $in: [2, 3]}}.
		BasicDBObject insertedObject = (BasicDBObject) queryObject.get(columnName);//可能其它条件已经有了相同字段，如a>1 and a in (2,3)
		if (insertedObject != null)
		{
			insertedObject.append(queryOperator, objList);
		} else
		{
			queryObject.put(columnName, new BasicDBObject(queryOperator, objList));
		}
	}

	private void validWhereContents(String whereContent) throws Exception
	{
		if (StringUtils.containsIgnoreCase(whereContent, " AND ")
				&& StringUtils.containsIgnoreCase(whereContent, " OR "))
		{
			throw new Exception("unsupported 'and' with 'or' in same where content["
					+ whereContent + "]");
		}
	}
}
