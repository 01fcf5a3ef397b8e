package com.quanovo.libv2.model;

import java.util.Date;

/**
 * A content that can carry the "new" mark: NewStatusManager keys it by id and dates it by its
 * public (or else creation) date.
 */
public interface NewIconShowable
{
	String getId();

	String getCreated_at();

	Date getPublicAtOrCreatedAtInDate();

	String toVerboseString();
}
