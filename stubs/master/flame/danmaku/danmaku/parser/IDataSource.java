// Stand-in for the danmaku library's IDataSource (no registry serves it): the data a loader hands to a parser.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
	T data();
}
