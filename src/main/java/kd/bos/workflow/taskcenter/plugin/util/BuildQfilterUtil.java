/*
 * Turns a list of QFilter conditions into one SQL WHERE fragment with "?" placeholders and a
 * matching list of bound values, returned as a one-entry map from fragment text to values.
 * getFilterSql first replaces optypeshow1 and optypeshow conditions with id conditions, built from
 * the task ids that wf_ruletaskrelation holds for the current user. It can then split nested
 * conditions into separate top-level filters. Each recombined piece is written by one of three
 * helpers: analizFilter for match/ftlike keyword searches, wrapFilterForSpecialFieldSubject for
 * subject when a currentsubject column is mapped, and wrapFilter for other mapped properties. One
 * StringBuffer and one params list are threaded through every helper, so placeholders and values
 * must be appended in the same order.
 */
package kd.bos.workflow.taskcenter.plugin.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilter.QFilterNest;
import kd.bos.workflow.engine.WfUtils;

public class BuildQfilterUtil {
    protected static Log logger = LogFactory.getLog(kd.bos.workflow.taskcenter.plugin.util.BuildQfilterUtil.class);
    private static final String LIKE = " like ";
    private static final String AND = " AND ";
    /**
     * Has no surrounding spaces, so every use appends its own spaces around it.
     */
    public static final String OR = "OR";
    /**
     * Opens two parentheses: one around the whole subject clause and one around its first
     * alternative.
     */
    private static final String ANDBRACKETBRACKET = " and (( ";
    /**
     * Key in the field map for a second column that subject conditions are also tested against.
     */
    public static final String CURRENTSUBJECT = "currentsubject";

    /** optypeshow 过滤字段名 */
    private static final String OPTYPESHOW = "optypeshow";
    /** optypeshow1 过滤字段名（直接作为 ruletype 过滤值） */
    private static final String OPTYPESHOW1 = "optypeshow1";

    /**
     * The filters list is changed in place: optypeshow entries are removed and id entries are
     * added, so it must be mutable. formFieldMapSQLFiled maps form property names to SQL column
     * expressions, and apart from match/ftlike searches, a property with no column is skipped
     * without output. Every clause starts with AND, so the fragment is meant to follow an existing
     * condition. An empty map is returned when no clause was written.
     */
    public static Map<String, List<Object>> getFilterSql(List<QFilter> filters, Map<String, String> formFieldMapSQLFiled, boolean parallel) {
        //前置处理 optypeshow 过滤：将其转换为规则类型过滤，替换为 id in
        handleOptypeShowFilter(filters, formFieldMapSQLFiled);
        List<QFilter> parallelFilter = null;
        if (parallel) {
            // Splitting moves nests on other properties into their own list entries, which this
            // loop then joins with AND.
            parallelFilter = wrapParallelQFilter(filters);
        } else {
            parallelFilter = filters;
        }
        List<Object> params = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        // Shared scratch list that the helpers clear before each use.
        List<Object> values = new ArrayList<>();
        for (QFilter subQfilter : parallelFilter) {
            if(subQfilter == null) {
                continue;
            }
            // Each filter is expanded by recombine and every resulting piece is handled on its
            // own.
            QFilter[] fq = subQfilter.recombine();
            for (int j = 0; j < fq.length; j++) {
                QFilter f = fq[j];
                List<String> replacedProperty = new ArrayList<>();
            // For match/ftlike the value has the form "fields#keywords": comma-separated property
            // names, then keywords separated by the backspace character. For "a,b#x\by" the items
            // are x and y. Item x opens " AND (" without closing it (useEnd false), and item y,
            // the last, starts with OR and closes the parenthesis. A single item both opens and
            // closes.
            if((f.getCP().equals("match") || f.getCP().equals("ftlike")) && WfUtils.isNotEmptyString(f.getValue())) {
                String value=f.getValue().toString();
                if(value.contains("#")) {
                    int location=value.indexOf("#");
                    String fields=value.substring(0, location);
                    String like= value.substring(location+1,value.length());
                    if(like.contains("\b")) {
                        String[] items=like.split("\b");
                        for(int i=0;i<items.length;i++) {
                            if(i==0) {
                                analizFilter(formFieldMapSQLFiled, params, sb, items[i], fields,true,items.length==1);
                            }else if(i==items.length-1) {
                                analizFilter(formFieldMapSQLFiled, params, sb, items[i], fields,false,true);
                            }else {
                                analizFilter(formFieldMapSQLFiled, params, sb, items[i], fields,false,false);
                            }
                        }
                    }else{
                        analizFilter(formFieldMapSQLFiled, params, sb, like, fields,true,true);
                    }
                }else{
                    // Without "#", the value is bound unchanged against the filter's own column.
                    // Nested conditions are added inside the same parenthesis, always with LIKE
                    // and whatever operator they carry.
                    sb.append(" ").append(AND).append(" ( ").append(formFieldMapSQLFiled.get(f.getProperty()))
                    .append(" ").append(LIKE).append(" ? ");
                    params.add(value);
                    if (f.getNests(false) != null && !f.getNests(false).isEmpty()) {
                        for (int i = 0; i < f.getNests(false).size(); i++) {
                            QFilterNest qFilterNest = f.getNests(false).get(i);
                            QFilter nestFilter = qFilterNest.getFilter();
                            String nestconnector = qFilterNest.isAnd() ? AND : OR;
                            sb.append(" ").append(nestconnector).append(" ").append(formFieldMapSQLFiled.get(nestFilter.getProperty()))
                                    .append(" ").append(LIKE).append(" ? ");
                            params.add(nestFilter.getValue());
                        }
                    }
                    sb.append(")");
                }
            } else if ((f.getProperty() != null) && (formFieldMapSQLFiled.get(f.getProperty()) != null)) {
                // Records nested filters already written, so wrapFilter's recursion does not write
                // them a second time.
                Map<String, String> nestQfilterMap = new HashMap<>();
                // Subject matches against either the subject column or the currentsubject column.
                if (f.getProperty().equals("subject") && formFieldMapSQLFiled.get(kd.bos.workflow.taskcenter.plugin.util.BuildQfilterUtil.CURRENTSUBJECT) != null) {
                    wrapFilterForSpecialFieldSubject(f, formFieldMapSQLFiled, values, sb, params);
                } else {
                    List<QFilterNest> nests = f.getNests(false);
                    // Parentheses are added only when nests exist, so an OR inside a nest cannot
                    // break out of the surrounding AND.
                    boolean hasNestQFilter = nests != null && !nests.isEmpty();
                    sb.append(" ").append(AND);
                    if (hasNestQFilter) {
                        sb.append(" ( ");
                    }
                    wrapFilter(f, formFieldMapSQLFiled, values, sb, params, replacedProperty, nestQfilterMap);
                    if (hasNestQFilter) {
                        sb.append(" ) ");
                    }
                }
            }
            }
        }
        if(WfUtils.isNotEmpty(sb.toString())) {
            Map<String, List<Object>> result = new HashMap<>(1);
            result.put(sb.toString(), params);
            return result;
        }else {
            return Collections.emptyMap();
        }
    }

    /**
     * Writes a subject condition that may match either the subject column or the currentsubject
     * column. Ordinary operators bind the value once per column. in/not in expand the value list
     * once per column. <> and not like also let NULL pass on each column. An empty value, is null
     * or is not null becomes a NULL/blank test on both columns.
     */
    private static void wrapFilterForSpecialFieldSubject(QFilter f, Map<String, String> formFieldMapSQLFiled, List<Object> values, StringBuffer sb, List<Object> params) {
        // The branch is chosen by operator text. Both "is null" and "is not null" contain "is
        // null", so both fall to the blank test below.
        if (!(f.getValue() instanceof QEmptyValue) && !f.getCP().contains("is null") && !f.getCP().contains("is not null")) {
            if (!f.getCP().equals("<>") && !f.getCP().equals("not like")) {
                if (!f.getCP().equals("in") && !f.getCP().equals("IN") && !f.getCP().equalsIgnoreCase("not in")) {
                    sb.append(ANDBRACKETBRACKET).append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append(f.getCP()).append(" ").append("?").append(" ) ");
                    sb.append(" or ").append("( ").append(formFieldMapSQLFiled.get(kd.bos.workflow.taskcenter.plugin.util.BuildQfilterUtil.CURRENTSUBJECT)).append(" ").append(f.getCP()).append(" ").append("?").append(" )) ");
                    params.add(f.getValue());
                    params.add(f.getValue());
                } else {
                    // values is shared with other calls, so leftovers from an earlier condition
                    // are cleared before it is filled.
                    values.clear();
                    if (f.getValue() instanceof List) {
                        values.addAll((List<?>)f.getValue());
                    } else if (f.getValue() instanceof Object[]) {
                        values.addAll(Arrays.asList((Object[])f.getValue()));
                    }
                    sb.append(" and (");

                    // Pass 0 writes the subject column and pass 1 the currentsubject column,
                    // joined with or. For subject in [a,b] this gives " and ((subj in (?,?) ) or
                    // (cur in (?,?) ) ) " with params a,b,a,b.
                    for(int i = 0; i < 2; ++i) {
                        String field;
                        if (i == 0) {
                            field = formFieldMapSQLFiled.get(f.getProperty());
                        } else {
                            field = formFieldMapSQLFiled.get(kd.bos.workflow.taskcenter.plugin.util.BuildQfilterUtil.CURRENTSUBJECT);
                            sb.append(" or ");
                        }

                        sb.append("(").append(field).append(" ").append(f.getCP()).append(" (");

                        for(int j = 0; j < values.size(); ++j) {
                            params.add(values.get(j));
                            sb.append("?");
                            if (j != values.size() - 1) {
                                sb.append(",");
                            }
                        }

                        sb.append(")");
                        // For not in, rows whose subject column is NULL are also kept, because NOT
                        // IN alone never matches NULL.
                        if (f.getCP().equalsIgnoreCase("not in")) {
                            sb.append(OR).append(" ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append("is null");
                        }

                        sb.append(" ) ");
                    }

                    sb.append(") ");
                }
            } else {
                // For <> and not like, each column must pass the test or be NULL, and the two
                // column groups are joined with and.
                sb.append(ANDBRACKETBRACKET).append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append(f.getCP()).append(" ").append("?").append(" ");
                sb.append(" or ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append("is null").append(") ");
                sb.append(" and (").append(formFieldMapSQLFiled.get(kd.bos.workflow.taskcenter.plugin.util.BuildQfilterUtil.CURRENTSUBJECT)).append(" ").append(f.getCP()).append(" ").append("?").append(" ");
                sb.append(" or ").append(formFieldMapSQLFiled.get(kd.bos.workflow.taskcenter.plugin.util.BuildQfilterUtil.CURRENTSUBJECT)).append(" ").append("is null").append(")) ");
                params.add(f.getValue());
                params.add(f.getValue());
            }
        } else {
            // Blank means NULL, '' or a single space. A QEmptyValue is treated as is null. For is
            // not null the two column groups are joined with or, otherwise with and.
            String conn = "and ( ";
            String cp = f.getCP();
            if (f.getValue() instanceof QEmptyValue) {
                cp = "is null";
            }
            if (f.getCP().contains("is not null")) {
                conn = " or (";
            }
            sb.append(" and (( ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append(cp);
            sb.append(" or ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" = ").append("''");
            sb.append(" or ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" = ").append("' ')");
            sb.append(conn).append(formFieldMapSQLFiled.get(kd.bos.workflow.taskcenter.plugin.util.BuildQfilterUtil.CURRENTSUBJECT)).append(" ").append(cp);
            sb.append(" or ").append(formFieldMapSQLFiled.get(kd.bos.workflow.taskcenter.plugin.util.BuildQfilterUtil.CURRENTSUBJECT)).append(" = ").append("''");
            sb.append(" or ").append(formFieldMapSQLFiled.get(kd.bos.workflow.taskcenter.plugin.util.BuildQfilterUtil.CURRENTSUBJECT)).append(" = ").append("' '))");
        }
    }

    /**
     * Builds a new list and leaves the input list as it was.
     */
    private static List<QFilter> wrapParallelQFilter(List<QFilter> filters) {
        List<QFilter> splitFilter = new ArrayList<>();
        Iterator<QFilter> iterator = filters.iterator();
        while(iterator.hasNext()) {
            QFilter f = iterator.next();
            wrapNestQFilter(splitFilter, f);
        }
        return splitFilter;
    }


    /**
     * Recursively splits a filter's nests that use a different property into separate entries.
     * Nests on the same property stay combined with the head filter with their own AND/OR, and so
     * do the active and suspensionstate nests of handlestate.
     */
    public static void wrapNestQFilter(List<QFilter> hasSplitFilter,QFilter filter) {
        boolean hasOtherNests = false;
        if (filter.getNests(false) != null && !filter.getNests(false).isEmpty()) {
            // Copy of the head condition without nests, rebuilt with only the nests that stay
            // joined.
            QFilter qf = new QFilter(filter.getProperty(),filter.getCP(),filter.getValue());
            List<QFilterNest> nests = filter.getNests(false);
            for (int i = 0; i < nests.size(); i++) {
                QFilter nestFilter = nests.get(i).getFilter();
                // A nest is split off when its property differs from the head's, unless the head
                // is handlestate and the nest is active or suspensionstate.
                if (!filter.getProperty().equals(nestFilter.getProperty()) && (!"handlestate".equals(filter.getProperty()) || !"active".equals(nestFilter.getProperty()) && !"suspensionstate".equals(nestFilter.getProperty()))) {
                    hasOtherNests = true;
                    // The reduced head is added before the split-off nest is processed, so it
                    // comes ahead of the nest's entries in the list.
                    hasSplitFilter.add(qf);
                    wrapNestQFilter(hasSplitFilter,nestFilter);
                }else{
                    if(nests.get(i).isAnd()){
                        qf.and(nestFilter);
                    }else{
                        qf.or(nestFilter);
                    }
                }
            }
        }
        // With no split, the original filter and all its nests are added as one entry. Only this
        // path renames prioritynumber to priority, so a value "3" becomes the integer 3.
        if(!hasOtherNests){
            if ("prioritynumber".equalsIgnoreCase(filter.getProperty())) {
                Object value = filter.getValue();
                if (value instanceof String) {
                    // A non-numeric string makes parseInt throw NumberFormatException.
                    value = Integer.parseInt((String)filter.getValue());
                }
                filter = new QFilter("priority", filter.getCP(), value);
            }
            hasSplitFilter.add(filter);
        }
    }

    /**
     * Appends one keyword of a match/ftlike search, tested with LIKE against each mapped column
     * named in fields, all joined with OR. useAnd opens the group with " AND (" for the first
     * keyword and later keywords start with " OR (". useEnd closes the group after the last
     * keyword, so all keywords on all columns sit inside one AND parenthesis.
     */
    private static void analizFilter(Map<String, String> formFieldMapSQLFiled, List<Object> params, StringBuffer sb,
                                     String like, String fields,boolean useAnd,boolean useEnd) {
        if(fields.contains(",")) {
            String[] fieldArr=fields.split(",");
            StringBuilder tmp=new StringBuilder();
            for(int i=0;i<fieldArr.length;i++) {
                String field=formFieldMapSQLFiled.get(fieldArr[i]);
                if(WfUtils.isNotEmpty(field)&&WfUtils.isNotEmpty(like)) {
                    // A trailing "OR " shows an earlier column of this keyword was already
                    // written, so this column is added as its own parenthesised alternative.
                    if(tmp.length()>0&&tmp.toString().endsWith(OR+" ")) {
                        tmp.append("( ").append(field).append(' ')
                        .append(LIKE).append(" ? ").append(") ")
                        .append(OR+" ");
                        // A keyword is wrapped in % on both sides unless it already starts or ends
                        // with %. For "abc", indexOf gives -1, which is neither 0 nor 2, so
                        // "%abc%" is bound. For "abc%" it gives 3, equal to length-1, so "abc%" is
                        // bound unchanged.
                        if(like.indexOf("%")!=0&&like.indexOf("%")!=(like.length()-1)) {
                            params.add("%"+like+"%");
                        }else {
                            params.add(like);
                        }

                    }else {
                        // The first mapped column of a keyword carries the group opener, or the OR
                        // that links it to the previous keyword.
                        if(useAnd) {
                            tmp.append(" AND (").append(field).append(LIKE)
                            .append(" ? ").append(" OR ");
                        }else {
                            tmp.append(" OR ("+field).append(LIKE)
                            .append(" ? ").append(" ) ").append("OR ");
                        }
                        if(like.indexOf("%")!=0&&like.indexOf("%")!=(like.length()-1)) {
                            params.add("%"+like+"%");
                        }else {
                            params.add(like);
                        }
                    }

                }
            }
            // The last 3 characters cut off the trailing "OR ". When no column was mapped or the
            // keyword is empty, nothing is appended.
            if(tmp.length()>0&&tmp.toString().endsWith(OR+" ")) {
                String end=useEnd?")":"";
                sb.append(tmp.substring(0, tmp.length()-3)).append(end);
            }else{
                sb.append("");
            }
        }else {
            // Single-field form of the same logic, written only when the field has a mapped
            // column. Unlike the comma branch, the keyword itself is not checked for emptiness.
            if(WfUtils.isNotEmpty(formFieldMapSQLFiled.get(fields))) {
                StringBuilder tmp=new StringBuilder();
                if(useAnd) {
                    tmp.append(" AND ( ").append(formFieldMapSQLFiled.get(fields))
                    .append(LIKE).append(" ?  ").append(" OR ");
                }else {
                    tmp.append(" OR ( ").append(formFieldMapSQLFiled.get(fields))
                    .append(LIKE).append(" ? ) ").append(" OR ");
                }
                // An empty keyword gives indexOf -1, equal to length-1 = -1, so it is bound as an
                // empty string.
                if(like.indexOf("%")!=0&&like.indexOf("%")!=(like.length()-1)) {
                    params.add("%"+like+"%");
                }else {
                    params.add(like);
                }
                if(tmp.length()>0&&tmp.toString().endsWith(OR+" ")) {
                    String end=useEnd?")":"";
                    sb.append(tmp.substring(0, tmp.length()-3)).append(end);
                }else{
                    sb.append("");
                }
            }
        }
    }

    /**
     * Writes one parenthesised condition without a leading connector, which the caller supplies.
     * It then recurses into the filter's nests, each preceded by its own AND/OR. The branch is
     * chosen first by value type (QEmptyValue, Date) and then by operator.
     */
    private static void wrapFilter(QFilter f, Map<String, String> formFieldMapSQLFiled, List<Object> values, StringBuffer sb, List<Object> params, List<String> replacedProperty, Map<String, String> nestQfilterMap) {
        // Mutates the filter so an empty date/time condition becomes is null. Its value is then
        // null and it reaches the is null branch below.
        if ((f.getProperty().contains("date") || f.getProperty().contains("time")) && f.getValue() instanceof QEmptyValue) {
            f.__setValue((Object)null);
            f.__setCP("is null");
        }

        if (f.getValue() instanceof QEmptyValue) {
            // An empty processdefid is written as = 0, not as a NULL/blank test.
            if ("processdefid".equals(f.getProperty())) {
                sb.append(" ( ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append("=").append(" ").append("0");
                sb.append(" ) ");
            } else {
                // Any other empty value matches NULL, '' or a single space.
                sb.append(" ( ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append("is null");
                sb.append(" ").append(OR).append(" ");
                sb.append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append("=").append(" ").append("''");
                sb.append(" ").append(OR).append(" ");
                sb.append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append("=").append(" ").append("' '");
                sb.append(" ) ");
            }
        } else if (f.getValue() instanceof Date) {
            sb.append(" ( ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append(f.getCP()).append(" ? ").append(") ");
            params.add(f.getValue());
        } else if (f.getCP().contains("is null") || f.getCP().contains("is not null")) {
            f.__setValue((Object)null);
            sb.append(" ( ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append(f.getCP()).append(" ) ");
        } else if (!f.getCP().equals("<>") && !f.getCP().equals("not like")) {
            // Remaining scalar operators such as =, >, <, like.
            if (!f.getCP().equals("in") && !f.getCP().equals("IN") && !f.getCP().equalsIgnoreCase("not in")) {
                Object value = f.getValue();
                values.clear();
                String sqlFiter = f.toString();
                logger.debug("过滤条件：" + sqlFiter);
                // groupnumber and groupnumber.id are bound directly, without the text rewriting
                // below.
                if (!f.getProperty().equalsIgnoreCase("groupnumber") && !f.getProperty().equalsIgnoreCase("groupnumber.id")) {
                    // A blank value is bound directly, since the text slicing below needs the
                    // value to appear in the filter's text.
                    if (StringUtils.isBlank(value)) {
                        sb.append(" ( ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append(f.getCP()).append(" ? ").append(" ) ");
                        params.add(value);
                    } else {
                        // The filter's own text form is rewritten: the first quote and the last
                        // character are dropped, then the property name is replaced by its column.
                        if (sqlFiter.contains("'")) {
                            sqlFiter = sqlFiter.replaceFirst("'", "");
                            sqlFiter = sqlFiter.substring(0, sqlFiter.length() - 1);
                        }
                        sqlFiter = wrapFilterValue(sqlFiter, value, f, formFieldMapSQLFiled, values, replacedProperty);
                        // The prefix runs from the column up to the operator. The suffix runs from
                        // the operator through the first occurrence of the value text after it.
                        // Both need the column, operator and value to appear in the text,
                        // otherwise indexOf returns -1 and substring throws.
                        String sqlFilterPrefix = sqlFiter.substring(sqlFiter.indexOf(formFieldMapSQLFiled.get(f.getProperty())), sqlFiter.indexOf(f.getCP()));
                        String sqlFilterSuffix = sqlFiter.substring(sqlFiter.indexOf(f.getCP()), sqlFiter.indexOf(f.getValue().toString(), sqlFiter.indexOf(f.getCP())) + f.getValue().toString().length());

                        // 将各个值按字面量依次替换为占位符
                        for (Object o : values) {
                            // Flag 16 is Pattern.LITERAL, so the value text is matched literally,
                            // not as a regex. Each value replaces only its first occurrence, in
                            // the same order its param is added.
                            sqlFilterSuffix = Pattern.compile(String.valueOf(o), 16).matcher(sqlFilterSuffix).replaceFirst(" ? ");
                            params.add(o);
                        }

                        sb.append(" ( ").append(sqlFilterPrefix).append(sqlFilterSuffix).append(" ) ");
                    }
                } else {
                    // This one Long constant is bound as 0 instead.
                    if (value instanceof Long && (Long)value == 945713897455805440L) {
                        value = 0;
                    }

                    sb.append(" ( ").append(formFieldMapSQLFiled.get(f.getProperty())).append(' ').append(f.getCP()).append(" ? ").append(") ");
                    params.add(value);
                }
            } else {
                // in / not in: the value collection becomes one placeholder per element.
                values.clear();
                sb.append(" ( ").append(wrapFilterValue(f.getValue(), f, formFieldMapSQLFiled, values, replacedProperty));
                Iterator<?> valueIterator = values.iterator();

                while(valueIterator.hasNext()) {
                    Object o = valueIterator.next();
                    params.add(o);
                }

                // handlestate writes its active and suspensionstate nests, taken from
                // getNests(true), inside its own parenthesis. They are recorded in nestQfilterMap
                // so the generic nest loop below skips them.
                if (f.getProperty().equalsIgnoreCase("handlestate") && f.getNests(true) != null && !f.getNests(true).isEmpty()) {
                    for(int i = 0; i < f.getNests(true).size(); ++i) {
                        QFilterNest qFilterNest = f.getNests(true).get(i);
                        if ("active".equals(qFilterNest.getFilter().getProperty()) || "suspensionstate".equals(qFilterNest.getFilter().getProperty())) {
                            sb.append(" ").append(qFilterNest.isAnd() ? AND : OR).append(" ").append(formFieldMapSQLFiled.get(qFilterNest.getFilter().getProperty())).append(' ').append(qFilterNest.getFilter().getCP()).append(" ? ");
                            params.add(qFilterNest.getFilter().getValue());
                            nestQfilterMap.put(qFilterNest.getFilter().toString(), qFilterNest.getFilter().toString());
                        }
                    }
                }

                // not in also keeps rows whose column is NULL, because NOT IN alone never matches
                // NULL.
                if (f.getCP().equalsIgnoreCase("not in")) {
                    sb.append(OR).append(" ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append("is null");
                }

                sb.append(") ");
            }
        } else {
            // <> and not like also keep NULL rows, because these comparisons are never true for
            // NULL.
            sb.append(" (").append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append(f.getCP()).append(" ? ");
            sb.append(OR);
            sb.append(" ").append(formFieldMapSQLFiled.get(f.getProperty())).append(" ").append("is null").append(") ");
            params.add(f.getValue());
        }
        if (f.getNests(false) != null && !f.getNests(false).isEmpty()) {
            for(int i = 0; i < f.getNests(false).size(); ++i) {
                QFilterNest qFilterNest = f.getNests(false).get(i);
                QFilter nestFilter = qFilterNest.getFilter();
                // A nest is skipped if it was already written (keyed by its text) or its property
                // has no column. It is also skipped when the head is <>, not like or not in and
                // the nest is is null, because the head already added "or ... is null". The
                // recursion shares values, params and nestQfilterMap with this call.
                if (!nestQfilterMap.containsKey(nestFilter.toString()) && (!"<>".equals(f.getCP()) || !"is null".equals(nestFilter.getCP())) && (!"not like".equals(f.getCP()) || !"is null".equals(nestFilter.getCP())) && (!"not in".equalsIgnoreCase(f.getCP()) || !"is null".equals(nestFilter.getCP())) && null != nestFilter.getProperty() && null != formFieldMapSQLFiled.get(nestFilter.getProperty())) {
                    nestQfilterMap.put(nestFilter.toString(), nestFilter.toString());
                    String nestconnector = qFilterNest.isAnd() ? " AND " : OR;
                    sb.append(" ").append(nestconnector);
                    wrapFilter(nestFilter, formFieldMapSQLFiled, values, sb, params, replacedProperty, nestQfilterMap);
                }
            }
        }

    }

    /**
     * Text-rewriting variant: swaps the property name in the filter text for its column and
     * flattens the value into values. A single scalar becomes one entry, with strings and
     * QEmptyValue stored as their text. A null value adds nothing.
     */
    private static String wrapFilterValue(String sqlFiter, Object value, QFilter f, Map<String, String> formFieldMapSQLFiled, List<Object> values, List<String> replacedProperty) {
        String fProperty = f.getProperty();
        // replaceFirst treats the property as a regex and the column as a replacement string, so
        // "." in a name matches any character and "$" or "\" in a column are special.
        sqlFiter = sqlFiter.replaceFirst(fProperty, formFieldMapSQLFiled.get(fProperty));
        if (!replacedProperty.contains(fProperty)) {
            replacedProperty.add(fProperty);
        }

        if (value instanceof List) {
            values.addAll((List<?>)f.getValue());
        } else if (value instanceof Set) {
            values.addAll((Set<?>)f.getValue());
        } else if (value instanceof Object[]) {
            values.addAll(Arrays.asList((Object[])f.getValue()));
        } else if (value != null) {
            List<Object> fValue = new ArrayList();
            if (value instanceof String) {
                fValue.add(value.toString());
            } else if (value instanceof QEmptyValue) {
                fValue.add(value.toString());
            } else {
                fValue.add(value);
            }

            values.addAll(fValue);
        }

        return sqlFiter;
    }

    /**
     * Builds "column op" followed by a placeholder list. A List, Set or array gives one "?" per
     * element, any other non-null value gives one " ? " with single quotes removed from strings,
     * and null gives none. For [1,2,3] with in the result is "col in (?,?,?) ".
     */
    private static String wrapFilterValue(Object value, QFilter f, Map<String, String> formFieldMapSQLFiled, List<Object> values, List<String> replacedProperty) {
        String fProperty = f.getProperty();
        StringBuilder sb = new StringBuilder();
        sb.append(formFieldMapSQLFiled.get(fProperty));
        sb.append(" ");
        sb.append(f.getCP());
        // Unlike the other overload, the property is added even if already present.
        replacedProperty.add(fProperty);
        if (value instanceof List) {
            values.addAll((List<?>)f.getValue());
            sb.append(replaceWithQuestionMark(((List)f.getValue()).size()));
        } else if (value instanceof Set) {
            values.addAll((Set<?>)f.getValue());
            sb.append(replaceWithQuestionMark(((Set)f.getValue()).size()));
        } else if (value instanceof Object[]) {
            values.addAll(Arrays.asList((Object[])f.getValue()));
            sb.append(replaceWithQuestionMark(((Object[])f.getValue()).length));
        } else if (value != null) {
            List<Object> fValue = new ArrayList();
            sb.append(" ? ");
            if (value instanceof String) {
                fValue.add(value.toString().replace("'", ""));
            } else {
                fValue.add(value);
            }

            values.addAll(fValue);
        }

        return sb.toString();
    }

    /**
     * Size 3 gives " (?,?,?) " and size 1 gives " (?) ". Size 0 gives an empty string, with no
     * parentheses.
     */
    private static String replaceWithQuestionMark(int size) {
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < size; ++i) {
            if (i == 0) {
                sb.append(" (");
            }

            if (i != size - 1) {
                sb.append("?").append(",");
            } else {
                sb.append("?").append(") ");
            }
        }

        return sb.toString();
    }

    /**
     * 前置处理：
     * <ul>
     *   <li>optypeshow：转换为 ruletype in (...) + userid = 当前用户 查询，替换为 id in</li>
     *   <li>optypeshow1：直接作为 ruletype 过滤值查 wf_ruletaskrelation</li>
     * </ul>
     */
    private static void handleOptypeShowFilter(List<QFilter> filters, Map<String, String> formFieldMapSQLFiled) {
        // optypeshow1 is handled first, so its id condition is already in the list during the
        // optypeshow scan below.
        if (filters == null || filters.isEmpty()) {
            return;
        }
        // 先处理 optypeshow1
        handleOptypeShow1Filter(filters);
        Set<String> allOptypes = new HashSet<>();
        boolean hasOptypeFilter = false;
        Iterator<QFilter> iterator = filters.iterator();
        while (iterator.hasNext()) {
            QFilter f = iterator.next();
            // A filter on another property may still hold optypeshow in its nests. Those nests are
            // collected and neutralized in place, and the outer filter stays in the list.
            if (!OPTYPESHOW.equals(f.getProperty())) {
                if (collectAndNeutralizeOptypeFromNests(f, allOptypes)) {
                    hasOptypeFilter = true;
                }
                continue;
            }
            hasOptypeFilter = true;
            // Removed through the iterator so the loop can continue without a
            // ConcurrentModificationException.
            iterator.remove();
            Object value = f.getValue();
            // An empty optypeshow clears everything collected and stops the scan. No id filter is
            // then added, and filters later in the list are not examined.
            if (value instanceof QEmptyValue) {
                allOptypes.clear();
                break;
            }
            collectOptypeValues(value, allOptypes);
            collectOptypeFromNests(f, allOptypes);
        }
        if (!hasOptypeFilter) {
            return;
        }
        if (allOptypes.isEmpty()) {
            return;
        }
        // The user id string must be numeric, otherwise parseLong throws NumberFormatException.
        String userId = RequestContext.get().getUserId();
        QFilter rtFilter = new QFilter("ruletype", "in", allOptypes)
                .and(new QFilter("userid", "=", Long.valueOf(Long.parseLong(userId))));
        Set<Long> taskIds = new HashSet<>();
        try(DataSet ds = ORM.create().queryDataSet("getFilterSql_optypeshow", "wf_ruletaskrelation", "taskid", new QFilter[]{rtFilter})) {
            Iterator<Row> iter = ds.iterator();
            while(iter.hasNext()) {
                taskIds.add(iter.next().getLong("taskid"));
            }
        }
        // An empty lookup still adds a restriction, id = -1, so the optypeshow condition is not
        // simply dropped.
        if(!taskIds.isEmpty()){
            filters.add(new QFilter("id", "in", taskIds));
        }else{
            filters.add(new QFilter("id", "=", Integer.valueOf(-1)));
        }
    }

    /**
     * 从 QFilter 的嵌套列条件中收集 optypeshow 的值（仅收集，不中和）
     */
    private static void collectOptypeFromNests(QFilter f, Set<String> allOptypes) {
        // Depth-first walk that collects optypeshow values from every nest level, with no
        // rewriting.
        List<QFilter.QFilterNest> nests = f.getNests(false);
        if (nests == null) {
            return;
        }
        for (QFilter.QFilterNest nest : nests) {
            QFilter nestFilter = nest.getFilter();
            if (nestFilter != null && OPTYPESHOW.equals(nestFilter.getProperty())) {
                collectOptypeValues(nestFilter.getValue(), allOptypes);
            }
            collectOptypeFromNests(nestFilter, allOptypes);
        }
    }

    /**
     * 从 QFilter 的嵌套列条件中收集 optypeshow 的值，并中和（将其恒成立化）
     */
    private static boolean collectAndNeutralizeOptypeFromNests(QFilter f, Set<String> allOptypes) {
        // Each optypeshow nest found is rewritten in place to property "1", operator "=" and value
        // 1, so it no longer refers to optypeshow while the nest structure stays the same. Returns
        // true if any level held one.
        List<QFilter.QFilterNest> nests = f.getNests(false);
        if (nests == null) {
            return false;
        }
        boolean found = false;
        for (QFilter.QFilterNest nest : nests) {
            QFilter nestFilter = nest.getFilter();
            if (nestFilter != null && OPTYPESHOW.equals(nestFilter.getProperty())) {
                found = true;
                collectOptypeValues(nestFilter.getValue(), allOptypes);
                nestFilter.__setProperty("1");
                nestFilter.__setCP("=");
                nestFilter.__setValue(1);
            } else if (nestFilter != null) {
                if (collectAndNeutralizeOptypeFromNests(nestFilter, allOptypes)) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * 将逗号分隔的字符串解析为操作类型值集合（去除 LIKE 百分号、空格）
     */
    private static void collectOptypeValues(Object value, Set<String> allOptypes) {
        // Example: "%a, b,,c%" loses its % signs, splits on commas and is trimmed, giving {a, b,
        // c}. Empty parts are skipped, and the Set drops duplicates.
        if (value != null) {
            String valueStr = String.valueOf(value).replace("%", "");
            for (String part : valueStr.split(",")) {
                String trimmed = part.trim();
                if (WfUtils.isNotEmpty(trimmed)) {
                    allOptypes.add(trimmed);
                }
            }
        }
    }

    /**
     * 处理 optypeshow1 过滤：
     * 对每个过滤先检查顶层，若不是则从其嵌套列条件中提取。
     * 找到后移除该过滤条件，将其作为 ruletype 过滤查 wf_ruletaskrelation 获取 taskid 列表替换为 id in。
     *
     * @return 是否已处理 optypeshow1
     */
    private static boolean handleOptypeShow1Filter(List<QFilter> filters) {
        // 查找 optypeshow1：顶层直接匹配，或从嵌套中提取并中和
        QFilter rtQFilter = null;
        Iterator<QFilter> iterator = filters.iterator();
        while (iterator.hasNext()) {
            QFilter f = iterator.next();
            if (OPTYPESHOW1.equals(f.getProperty())) {
                iterator.remove();
                // An empty top-level value removes the condition without adding any id
                // restriction.
                if (f.getValue() instanceof QEmptyValue) {
                    return true; // 已处理，空值时跳过查询
                }
                // The ruletype condition keeps the original operator and value.
                rtQFilter = new QFilter("ruletype", f.getCP(), f.getValue());
                // 将顶层 optypeshow1 的嵌套条件也转换为 ruletype 过滤
                convertOptypeshow1NestsToRuletype(f, rtQFilter);
                break;
            }
            // 顶层是非 optypeshow1，检查嵌套，将其提取为 ruletype 过滤并中和
            rtQFilter = extractAndConvertOptypeshow1FromNests(f);
            if (rtQFilter != null) {
                break;
            }
        }
        if (rtQFilter == null) {
            return false;
        }

        String userId = RequestContext.get().getUserId();
        QFilter userFilter = new QFilter("userid", "=", Long.parseLong(userId));

        // 对于否定操作符（!=、<>、not in、not like），在查询时取反为正向条件，
        // 查出匹配的 taskid 后通过 id not in 排除
        boolean isNegativeOp = isNegativeOperator(rtQFilter.getCP());
        // Negative operators are queried in positive form and then excluded. For example,
        // optypeshow1 <> 'x' queries ruletype = 'x', finds tasks 5 and 7, and adds id not in
        // (5,7).
        QFilter queryFilter = isNegativeOp ? invertToPositiveFilter(rtQFilter) : rtQFilter;

        Set<Long> taskIds = new HashSet<>();
        try (DataSet ds = ORM.create().queryDataSet("getFilterSql_optypeshow1", "wf_ruletaskrelation",
                "taskid", new QFilter[]{queryFilter, userFilter})) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                taskIds.add(iter.next().getLong("taskid"));
            }
        }

        // For a negative operator with no matches there is nothing to exclude, so no id filter is
        // added.
        if (isNegativeOp) {
            if (!taskIds.isEmpty()) {
                filters.add(new QFilter("id", "not in", taskIds));
            }
        } else if (!taskIds.isEmpty()) {
            filters.add(new QFilter("id", "in", taskIds));
        } else {
            // A positive operator with no matches adds id = -1, so the condition is not dropped.
            filters.add(new QFilter("id", "=", Integer.valueOf(-1)));
        }
        return true;
    }

    /**
     * 收集 source 的 optypeshow1 嵌套条件，转换为 ruletype 过滤添加到 target
     */
    private static void convertOptypeshow1NestsToRuletype(QFilter source, QFilter target) {
        // Only nests that are themselves optypeshow1 are converted, each with its own AND/OR
        // connector, and recursion follows only those nests.
        List<QFilter.QFilterNest> nests = source.getNests(false);
        if (nests == null) {
            return;
        }
        for (QFilter.QFilterNest nest : nests) {
            QFilter nestFilter = nest.getFilter();
            if (nestFilter != null && OPTYPESHOW1.equals(nestFilter.getProperty())) {
                QFilter nestRt = new QFilter("ruletype", nestFilter.getCP(), nestFilter.getValue());
                if (nest.isAnd()) {
                    target.and(nestRt);
                } else {
                    target.or(nestRt);
                }
                convertOptypeshow1NestsToRuletype(nestFilter, target);
            }
        }
    }

    /**
     * 从 QFilter 的嵌套条件中查找 optypeshow1，提取其条件并中和（恒成立化）
     */
    private static QFilter extractAndConvertOptypeshow1FromNests(QFilter f) {
        // Walks nests depth-first. Each optypeshow1 nest found is rewritten to property "1",
        // operator "=" and value 1, and a ruletype filter is built from its original operator and
        // value. Returns null when none is found.
        List<QFilter.QFilterNest> nests = f.getNests(false);
        if (nests == null) {
            return null;
        }
        QFilter result = null;
        for (QFilter.QFilterNest nest : nests) {
            QFilter nestFilter = nest.getFilter();
            if (nestFilter != null && OPTYPESHOW1.equals(nestFilter.getProperty())) {
                // 提取条件并中和
                String cp = nestFilter.getCP();
                Object value = nestFilter.getValue();
                nestFilter.__setProperty("1");
                nestFilter.__setCP("=");
                nestFilter.__setValue(1);
                result = new QFilter("ruletype", cp, value);
            } else if (nestFilter != null) {
                QFilter nested = extractAndConvertOptypeshow1FromNests(nestFilter);
                if (nested != null) {
                    result = nested;
                }
            }
        }
        return result;
    }

    /**
     * 判断操作符是否为否定语义（即排除匹配的条件）
     */
    private static boolean isNegativeOperator(String cp) {
        // Exact, case-sensitive match on these four spellings.
        return "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "not like".equals(cp);
    }

    /**
     * 将否定操作符的 QFilter 转换为等价的正向 QFilter，用于查询时匹配，
     * 配合后续 id not in 实现排除效果。
     * 例如：ruletype != 'xxx' → ruletype = 'xxx'
     */
    private static QFilter invertToPositiveFilter(QFilter filter) {
        // Maps each negative operator to its positive form. Any other operator is copied unchanged
        // into the new filter.
        String cp = filter.getCP();
        String positiveCP;
        if ("!=".equals(cp) || "<>".equals(cp)) {
            positiveCP = "=";
        } else if ("not in".equals(cp)) {
            positiveCP = "in";
        } else if ("not like".equals(cp)) {
            positiveCP = "like";
        } else {
            positiveCP = cp;
        }
        return new QFilter(filter.getProperty(), positiveCP, filter.getValue());
    }
}
