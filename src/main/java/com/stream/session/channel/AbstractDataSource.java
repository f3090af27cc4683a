/*
 * Abstract base for DataSource implementations; it adds no members.
 */
package com.stream.session.channel;

public abstract class AbstractDataSource implements DataSource {

}
