// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.filter;

public class SchemeFilterColumn extends kd.bos.filter.FilterColumn {
}
